/*
 * Dialog button handler holding a GraphPanel. Its click callback is empty, so confirming runs no
 * code of the app.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final GraphPanel panel;

	ConfirmDialogListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
