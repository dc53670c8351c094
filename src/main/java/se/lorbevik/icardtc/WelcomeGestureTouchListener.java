/*
 * Touch listener that forwards every touch event to the welcome activity's gesture detector and
 * returns whether the detector consumed it.
 */
package se.lorbevik.icardtc;

import android.view.MotionEvent;
import android.view.View;

class WelcomeGestureTouchListener implements View.OnTouchListener {

	final WelcomeDialogActivity activity;

	WelcomeGestureTouchListener(WelcomeDialogActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
