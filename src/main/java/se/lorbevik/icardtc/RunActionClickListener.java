/*
 * Each click just calls placeLogMarker on the activity, the same call MarkerTouchListener makes
 * when a touch is lifted.
 */
package se.lorbevik.icardtc;

import android.view.View;

/**
 * An OnClickListener that places a log marker.
 */
class RunActionClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    RunActionClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
        activity.placeLogMarker();
    }
}
