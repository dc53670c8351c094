/*
 * Cancel listener for a GraphPanel dialog. Cancelling the dialog only writes a debug log line and
 * changes no panel state.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;
import android.util.Log;

class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
	final GraphPanel panel;

	DialogCancelListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("devuser", "lololo");
	}
}
