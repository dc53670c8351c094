/*
 * Click listener for the OK button of the adapter's consumption-requirements dialog; it keeps the
 * adapter that showed the dialog.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

class RequirementsDialogListener implements DialogInterface.OnClickListener {

    final PidListAdapter adapter;


    RequirementsDialogListener(PidListAdapter pidListAdapter) {
        adapter = pidListAdapter;
    }

    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
