package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * Starts the generic dialog as type 33 with the file name, returning with request code 4 like the
 * other delete listeners.
 */
class DeleteParamClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        Intent dialogIntent = new Intent(creator.parent.context, GenericDialogActivity.class);
        dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 33);
        dialogIntent.putExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS", new String[]{logName});
        creator.activity.startActivityForResult(dialogIntent, 4);

    }

    // Used for referencing the clicked log name in log list
    private final String logName;

    // Constructor
    DeleteParamClickListener(LogListCreator lc, String s) {
        creator = lc;
        logName = s;
    }

    // Reference to the parent class
    final LogListCreator creator;

}
