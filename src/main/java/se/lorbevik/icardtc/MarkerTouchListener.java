/*
 * Drives the log marker button by touch. Pressing swaps in the pressed image, lifting places a log
 * marker and restores the normal image, and a cancelled gesture only restores the image.
 */
package se.lorbevik.icardtc;

import android.view.MotionEvent;
import android.view.View;

class MarkerTouchListener implements android.view.View.OnTouchListener {
    final ICarDTCMainActivity activity;
    MarkerTouchListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {

            activity.logMarkButton.setImageResource(R.drawable.btn_marker_pressed);
            consumed = true;


        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.placeLogMarker();
            activity.logMarkButton.setImageResource(R.drawable.btn_log_marker);
            consumed= true;
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

            activity.logMarkButton.setImageResource(R.drawable.btn_log_marker);
            consumed = true;
        }
        // Returning true for DOWN is what lets the view receive the later UP or CANCEL; all other
        // actions return false.
        return consumed;
    }
}
