package se.lorbevik.icardtc;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Zoom out and redraw the graph
        graph.chartView.zoomOut();
        // Invalidate so that the chart redraws at the new zoom level right away.
        graph.chartView.invalidate();

    }

    // Constructor
    ZoomOutClickListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
