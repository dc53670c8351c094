/*
 * Stops data log view updates and goes back. It then makes the main screen layout visible, sets
 * currentPage to 1 and asks the master layout to redraw through postInvalidate, which may be
 * called from any thread.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ShowMainScreenClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ShowMainScreenClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
		ICarDTCMainActivity.dataLogView.updating  = false;
		activity.onBackPressed();
		activity.masterLayout.findViewById(R.id.mainScreen_linearLayout).setVisibility(View.VISIBLE);	
		ICarDTCMainActivity.currentPage = 1;
		activity.masterLayout.findViewById(R.id.masterLayout).postInvalidate();
    }
}
