/*
 * Task that opens GenericDialogActivity with dialog type 38 through startActivityForResult with
 * request code 4, so the outcome comes back to the activity's result handler.
 */
package se.lorbevik.icardtc;

import android.content.Intent;

class DialogLaunchRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	DialogLaunchRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent;
		intent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
		intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 38);
		activity.startActivityForResult(intent, 4);
	}
}
