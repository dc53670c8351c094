package se.lorbevik.icardtc;

import android.view.View;

/**
 * A click on a live data row's graph shows that row's graph full screen (page 2).
 */
class OrientationLockListener implements View.OnClickListener {
	final ICarDTCMainActivity activity;
	final int index;
	OrientationLockListener(ICarDTCMainActivity activity, int index) { this.activity = activity; this.index = index; }
	@Override
	public void onClick(View v) {
		ICarDTCMainActivity.dataLogView = new GraphPanel(activity, activity.dataModel, activity.masterLayout, new int[] {index}, false);
		activity.setPage(2);
	}
}
