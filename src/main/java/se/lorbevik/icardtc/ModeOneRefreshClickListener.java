/*
 * Each click calls setPage(1) and then clearLists; no data request is sent from here.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ModeOneRefreshClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ModeOneRefreshClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
		activity.setPage(1);
		activity.clearLists();
    }
}
