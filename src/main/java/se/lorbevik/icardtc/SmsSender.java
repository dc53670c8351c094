/*
 * Activity with no behaviour beyond default creation; it sets no layout.
 */
package se.lorbevik.icardtc;

import android.app.Activity;
import android.os.Bundle;

public class SmsSender extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	
}
