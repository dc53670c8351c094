package se.lorbevik.icardtc;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Zoom in and redraw the graph
        graph.chartView.zoomIn();
        // Invalidate so that the chart redraws at the new zoom level right away.
        graph.chartView.invalidate();

    }

    // Constructor
    ZoomInClickListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
