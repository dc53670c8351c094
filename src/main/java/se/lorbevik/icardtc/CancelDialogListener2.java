/*
 * When the dialog it is attached to is cancelled, opens GenericDialogActivity with dialog type 22
 * for a result under request code 4. The context comes from dataModel.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;
import android.content.Intent;

class CancelDialogListener2 implements DialogInterface.OnCancelListener {
	final ICarDTCMainActivity activity;

	CancelDialogListener2(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		Intent intent = new Intent(this.activity.dataModel.context, GenericDialogActivity.class);
		intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 22);
		this.activity.startActivityForResult(intent, 4);
	}
}
