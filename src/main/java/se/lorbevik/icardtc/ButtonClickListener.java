/*
 * Click handler that leaves the splash screen by calling exitSplash on the main activity.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final ICarDTCMainActivity activity;
	ButtonClickListener(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitSplash();
	}
}
