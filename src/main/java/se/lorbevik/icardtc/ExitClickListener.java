/*
 * Clears the graph and resets dataLoaded to false before handing the click to the activity's
 * onBackPressed.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ExitClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ExitClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
        activity.graphController.clearGraph();
        activity.graphController.dataLoaded = false;
        activity.onBackPressed();
    }
}
