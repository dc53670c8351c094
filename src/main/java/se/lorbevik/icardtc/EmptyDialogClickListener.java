package se.lorbevik.icardtc;

import android.content.DialogInterface;

/**
 * Button handler that does nothing, for dialog buttons that need a listener but no action.
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Do nothing

    }

    // Constructor
    EmptyDialogClickListener(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
