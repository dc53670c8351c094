/*
 * Posted with a 5 second delay by EraseDtcClickListener. If no RPM callback has set rpmResponded
 * by then, it logs the missing response, hides the progress and opens dialog 20 for a result.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;

class EraseDtcTimeoutRunnable implements Runnable {
    final EraseDtcClickListener owner;
    EraseDtcTimeoutRunnable(EraseDtcClickListener parent) {
        owner = parent;
    }
    public void run() {
        if (!owner.rpmResponded) {
            Log.e("ICAR_DTC_MAIN", "Erase dtc, rpm check no response ");
            owner.activity.dismissProgress();
            Intent startDialogIntent = new Intent(owner.activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 20);
            // start dialog 20;
            owner.activity.startActivityForResult(startDialogIntent, 4);
        }
    }
}
