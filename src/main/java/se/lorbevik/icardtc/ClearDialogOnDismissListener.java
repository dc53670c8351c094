/*
 * Sets the activity's dialogCountTxt to null whenever the dialog it is attached to is dismissed.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

class ClearDialogOnDismissListener implements DialogInterface.OnDismissListener {
	final ICarDTCMainActivity activity;
	
	ClearDialogOnDismissListener(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void onDismiss(DialogInterface dialog) {
		this.activity.dialogCountTxt = null;
	}
}
