package se.lorbevik.icardtc;

import android.util.Log;
import android.view.View;

/**
 * Turns on scaling the points to fit the y-axis. The setting is changed before onZoomChanged so
 * that the change is applied with it.
 */
class ZoomFitClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Log message
        Log.e("zoom", "ZOOM FIT");

        // User has chosen to scale the data points to fit the y-axis
        graph.setNormalized(true);

        // Apply the change
        graph.onZoomChanged();

    }

    // Constructor
    ZoomFitClickListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
