package se.lorbevik.icardtc;

import android.view.View;

/**
 * Forwards a click on its view to the field dropdown, opening it as if tapped.
 */
class ForwardClickOne implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Open the field selection dialog, i.e. the dropdown menu
        graph.valueSpinner.performClick();

    }

    // Constructor
    ForwardClickOne(LogGraph logGraph) {
        graph = logGraph;
    }

    // Reference to the parent class
    final LogGraph graph;

}
