/*
 * Click handler that finishes the given dialog activity, so one click dismisses the whole dialog
 * screen.
 */
package se.lorbevik.icardtc;

import android.view.View;

class GenericDialogDismissListener implements View.OnClickListener {

	final GenericDialogActivity activity;
	
	GenericDialogDismissListener(GenericDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}

}
