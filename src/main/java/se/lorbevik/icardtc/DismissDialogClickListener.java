/*
 * Dialog button listener whose onClick is empty, so closing is left to the dialog's standard
 * button handling; it holds the activity it was built with.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

//Dialog clicklisteners
class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final ICarDTCMainActivity activity;
    DismissDialogClickListener(ICarDTCMainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
