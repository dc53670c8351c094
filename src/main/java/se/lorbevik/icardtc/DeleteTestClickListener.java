package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * Starts the generic dialog as type 32 with the file name. Unlike the log variant, it does not set
 * logTitle.
 */
class DeleteTestClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        Intent dialogIntent = new Intent(creator.parent.context, GenericDialogActivity.class);
        dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 32);
        dialogIntent.putExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS", new String[]{logName});
        creator.activity.startActivityForResult(dialogIntent, 4);

    }

    // Used for referencing the clicked log name in log list
    private final String logName;

    // Constructor
    DeleteTestClickListener(LogListCreator lc, String s) {
        creator = lc;
        logName = s;
    }

    // Reference to the parent class
    final LogListCreator creator;

}
