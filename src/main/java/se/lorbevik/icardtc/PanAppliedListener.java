package se.lorbevik.icardtc;

import android.util.Log;

import org.achartengine.tools.PanListener;

class PanAppliedListener implements PanListener {
    @Override
    public void panApplied() {

        // Log message
        Log.e("LogGraf", "panApplied");

        // Set before updateValueDisplay so that the update runs with the graph marked as built.
        graph.graphBuilt = true;

        // Update the value display
        graph.updateValueDisplay();

    }

    // Constructor
    PanAppliedListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
