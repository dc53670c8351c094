package se.lorbevik.icardtc;

import android.view.View;

/**
 * Each click asks the graph for the export dialog for one log, passing the key and flag fixed at
 * construction.
 */
class DialogOpenClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Open the export dialog
        graph.createExportDialog(key, flag).show();
    }

    // Used for creating the export dialog
    private final String key;
    private final boolean flag;

    // Constructor
    DialogOpenClickListener(LogGraph graph, String log, boolean maxFlag) {
        this.graph = graph;
        key = log;
        flag = maxFlag;
    }

    // Reference to the parent class
    final LogGraph graph;

}
