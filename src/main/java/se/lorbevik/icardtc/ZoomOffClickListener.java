package se.lorbevik.icardtc;

import android.view.View;

/**
 * Turns off fitting the points to the y-axis, then applies the change through onZoomChanged.
 */
class ZoomOffClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // User has chosen not to scale the data points to fit the y-axis
        graph.setNormalized(false);

        // Apply the change
        graph.onZoomChanged();

    }

    // Constructor
    ZoomOffClickListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
