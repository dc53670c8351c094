/*
 * Click handler for one list row. It expands the row when the panel's flag for that row is false
 * and collapses it otherwise.
 */
package se.lorbevik.icardtc;

import android.view.View;

class RowToggleListener implements View.OnClickListener {
	final RealtimeListPanel panel;
	private final int index;

	RowToggleListener(RealtimeListPanel realtimelistpanel, int i) {
		panel = realtimelistpanel;
		index = i;
	}

	@Override
	public void onClick(View v) {
		if (!panel.expanded[index]) {
			panel.expandRow(index);
		} else
			panel.collapseRow(index);
	}
}
