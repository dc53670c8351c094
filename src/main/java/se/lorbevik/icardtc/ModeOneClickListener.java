/*
 * On each click, switches to page 1 and then clears the lists, in that order.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ModeOneClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ModeOneClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
		activity.setPage(1);
		activity.clearLists();
    }
}
