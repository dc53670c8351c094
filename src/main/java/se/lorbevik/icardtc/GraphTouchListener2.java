/*
 * Records the X position where a touch on a chart starts and where it ends into GraphController's
 * shared touch fields.
 */
package se.lorbevik.icardtc;

import android.view.MotionEvent;
import android.view.View;

class GraphTouchListener2 implements View.OnTouchListener {

    final GraphController graphController;

    GraphTouchListener2(GraphController graphController) {
        this.graphController = graphController;
    }

    public boolean onTouch(View graphView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            graphController.touchDownX = event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            graphController.touchUpX = event.getX();
            float deltaX = graphController.touchDownX - graphController.touchUpX;
            Math.abs(deltaX);
        }

        // Returning false leaves the event unconsumed, so the chart view still gets it.
        return false;
    }
}
