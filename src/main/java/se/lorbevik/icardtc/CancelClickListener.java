/*
 * Click handler that closes the interface reset screen by finishing it, without setting a result
 * here.
 */
package se.lorbevik.icardtc;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final InterfaceResetActivity activity;
	CancelClickListener(InterfaceResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
