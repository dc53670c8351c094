/*
 * Reacts to a dialog being cancelled by opening GenericDialogActivity as dialog type 22, started
 * for a result with request code 4 so the outcome comes back through the activity's
 * onActivityResult.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;
import android.content.Intent;

class CancelDialogListener implements android.content.DialogInterface.OnCancelListener {
    final ICarDTCMainActivity activity;
    CancelDialogListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onCancel(DialogInterface dialogInterface) {
        //start dialog 22
        Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
        startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 22);
        activity.startActivityForResult(startDialogIntent, 4);
    }
}
