/*
 * Dialog button handler that calls resumeGraph, so live graph updates continue once the button is
 * pressed.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

class HideDialogListener implements DialogInterface.OnClickListener {
	final GraphPanel panel;

	HideDialogListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		panel.resumeGraph();
	}
}
