package se.lorbevik.icardtc;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog it was built with when the bound view is clicked.
 */
class DismissDialogClickListener2 implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Close the dialog
        dialog.dismiss();

    }

    // Used for accessing the dialog
    private final Dialog dialog;

    // Constructor
    DismissDialogClickListener2(LogGraph gr, Dialog dialogIn) {
        graph = gr;
        dialog = dialogIn;
    }

    // Reference to the parent class
    final LogGraph graph;

}
