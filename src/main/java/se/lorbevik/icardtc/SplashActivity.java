/*
 * Splash screen that shows its layout and starts a delay thread given this activity. A touch-down
 * clears the volatile waitForDelay flag, so the change is visible to other threads without
 * locking.
 */
package se.lorbevik.icardtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

public class SplashActivity extends Activity {

	volatile boolean waitForDelay=true;
	int splashDelayMillis = 2000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		Thread splashDelay = new SplashDelayThread(this);
		splashDelay.start();
		}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			waitForDelay = false;
		}
		return true;
		
	}
	
	
	
}
