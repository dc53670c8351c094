/*
 * Saves the paused graph data as a named snapshot once the name dialog is confirmed. An empty name
 * becomes the localized realtime parameters title plus the formatted current date. A name that is
 * already taken gets the first free number in parentheses. The snapshot is stored under the hex id
 * of the first series slot, then a message reports the final name and the graph resumes.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

class SaveNameDialogListener implements DialogInterface.OnClickListener {
	final GraphPanel panel;
	private final EditText input;

	SaveNameDialogListener(GraphPanel graphpanel, EditText edittext) {
		panel = graphpanel;
		input = edittext;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String snapshotName = input.getText().toString();

		if (snapshotName.length() == 0)
			snapshotName = panel.store.context
					.getString(R.string.realtime_parameters)
					+ " "
					+ ObdUtils.getFormattedDate();

		if (panel.store.snapshotExists(snapshotName + ".txt")) {
			// Example: if X.txt and X(2).txt both exist, the loop stops at 3 and the name becomes
			// X(3). The .txt suffix is used only for the existence check.
			int nbr = 2;
			while (panel.store
					.snapshotExists(snapshotName + "(" + nbr + ")" + ".txt"))
				nbr++;
			snapshotName = snapshotName + ("(" + nbr + ")");
			Log.d("Devuserlog", "newName = " + snapshotName);
		}

		String pid = panel.store.getPidHex(panel.seriesIndexes[0]);

		panel.store.saveSnapshot(snapshotName, pid,
				panel.pausedSeries);

		if (panel.dialog != null)
			panel.dialog = null;

		panel.dialog = panel.createMessageDialog(panel.store.context
				.getText(R.string.saved)
				+ " : " + snapshotName);
		if (panel.dialog != null)
			panel.dialog.show();
		panel.resumeGraph();

	}
}
