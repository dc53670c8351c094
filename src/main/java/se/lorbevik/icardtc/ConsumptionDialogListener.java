/*
 * Click listener for the OK button of the adapter's consumption dialog; it keeps the adapter that
 * built that dialog.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

class ConsumptionDialogListener implements DialogInterface.OnClickListener {

    final PidListAdapter adapter;

    ConsumptionDialogListener(PidListAdapter pidListAdapter)
    {
        adapter = pidListAdapter;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
