/*
 * Starts saving a snapshot on click. If hasEnoughSpace accepts 0x100000, the graph is paused and
 * the filename dialog shown. Otherwise a GenericDialogActivity is launched with dialog type 9
 * instead.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class SnapshotClickListener implements View.OnClickListener {
	final GraphPanel panel;
	private final DataModel dataModel;

	SnapshotClickListener(GraphPanel graphpanel, DataModel datamodel) {
		panel = graphpanel;
		dataModel = datamodel;
	}

	@Override
	public void onClick(View v) {
		if (panel.hasEnoughSpace(0x100000L, "creating a snapshot file")) {
			panel.pauseGraph();
			panel.showFilenameDialog();
		} else {
			Intent i = new Intent(dataModel.context, GenericDialogActivity.class);
			i.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 9);
			dataModel.context.startActivity(i);
		}
	}
}
