package se.lorbevik.icardtc;

import android.view.View;

/**
 * Opens the graph's info dialog when the bound view is clicked.
 */
class ToolbarClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Show the info dialog
        graph.showInfoDialog();

    }

    // Constructor
    ToolbarClickListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
