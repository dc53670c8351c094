package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * Asks for confirmation through the generic dialog activity. The result comes back to the main
 * activity with request code 4.
 */
class DeleteLogClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Store the log name so it can be used inside of the dialog activity
        creator.parent.dataStore.logTitle = logName;

        Intent dialogIntent = new Intent(creator.parent.context, GenericDialogActivity.class);
        // Type 31 is used for logs, while the DTC and parameter listeners use 32 and 33.
        dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 31);
        dialogIntent.putExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS", new String[]{logName});
        creator.activity.startActivityForResult(dialogIntent, 4);

    }

    // Used for referencing the clicked log name in log list
    private final String logName;

    // Constructor
    DeleteLogClickListener(LogListCreator lc, String s) {
        creator = lc;
        logName = s;
    }

    // Reference to the parent class
    final LogListCreator creator;

}
