/*
 * Decides what a log button press does. A pending log retry defers logging until connected and
 * shows the initializing progress. Modes 1, 6 and 3 start logging at once. Any other mode opens
 * dialog 45 for a result.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 *  Click listener for the logging button.
 */
class LogButtonClickListener2 implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    LogButtonClickListener2(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {

        Log.d("devlogbtn", "press");
        // Checked first, so a pending retry wins over the mode test even in modes 1, 3 or 6.
        if (ICarDTCMainActivity.logRetryPending) {
            activity.logWhenConnected = true;
            activity.showProgress(activity.getString(R.string.initializing_comm));
        }
        else if (activity.dataModel.mode != 1 && activity.dataModel.mode != 6 && activity.dataModel.mode != 3) {
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 45);
            activity.startActivityForResult(startDialogIntent, 4);

        } else {
            activity.startLogging();
        }
    }
}
