/*
 * Click handler that dismisses the activity's pidListDialog and ignores which view was clicked.
 */
package se.lorbevik.icardtc;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final ICarDTCMainActivity activity;
	
	DismissClickListener(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		this.activity.pidListDialog.dismiss();
	}
}
