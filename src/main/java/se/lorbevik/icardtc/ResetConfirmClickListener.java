/*
 * Confirm handler for the interface reset screen: it sets result code 2052 with extra doAReset set
 * to yes, then finishes, so the calling activity receives both.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResetConfirmClickListener implements View.OnClickListener {
	final InterfaceResetActivity activity;
	ResetConfirmClickListener(InterfaceResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("doAReset", "yes");
		activity.setResult(2052, returnIntent);
		activity.finish();
	}
}
