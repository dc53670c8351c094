/*
 * Click listener bound to one Dialog at construction; any click on the view it is set on dismisses
 * that dialog.
 */
package se.lorbevik.icardtc;

import android.app.Dialog;
import android.view.View;

/**
 * Dismiss a dialog
 */
class DialogDismissClickListener implements View.OnClickListener {
    final ICarDTCMainActivity activity;
	private final Dialog dialog;
	DialogDismissClickListener(ICarDTCMainActivity activity, Dialog dialog){
        this.activity = activity;
		this.dialog= dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
