package se.lorbevik.icardtc;

import android.util.Log;

import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * Reacts to zoom gestures on the chart. A zoom reset is ignored.
 */
class ZoomEventListener implements ZoomListener {

    @Override
    public void zoomReset() {

    }

    @Override
    public void zoomApplied(ZoomEvent zoomEvent) {

        // Log message
        Log.e("zoomapplied", "zoomRate " + zoomEvent.getZoomRate());

        // Store the number of visible points
        LogGraph.lastValue = graph.countVisiblePoints();

        // Flag that a zoom has been applied
        graph.reducerIdle = true;

        // Rescale the axes
        graph.scaleAxes();

        // Apply the zoom change
        graph.onZoomChanged();

        // Update the line width
        graph.updateLineWidth();

    }

    // Constructor
    ZoomEventListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
