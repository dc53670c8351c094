/*
 * Timeout check that carries a retry count. If init still looks unfinished, it resends the status
 * check with the count raised by one. Once the count reaches 2, it clears the command queue and
 * opens GenericDialogActivity with dialog type 7.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;

class InitTimeoutTask implements Runnable {
    final ICarDTCMainActivity activity;
    private final int retryCount;
    InitTimeoutTask(ICarDTCMainActivity activity, int retryCount) { this.activity = activity; this.retryCount = retryCount; }
    @Override
    public void run() {
        // Init counts as failed while page 0 lacks ready, or while the progress dialog is still
        // shown.
        if ((ICarDTCMainActivity.currentPage == 0 && !activity.dataModel.ready) || ICarDTCMainActivity.progressShowing) { // Communication failed after 30 seconds
            Log.e("ICAR_DTC_MAIN", "init failed after 30 s ");
            // Counts 0 and 1 resend; 2 or more give up.
            if (retryCount < 2) { // Try again
                activity.sendStatusCheck(retryCount + 1);
            } else {
                // commandQueue is static and is checked for null before clearAll.
                if (ICarDTCMainActivity.commandQueue != null) {
                    ICarDTCMainActivity.commandQueue.clearAll();
                }
                Intent intent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
                intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 7);
                activity.startActivity(intent);
            }
        } else {
            // Init finished in time; only the protocol is logged.
            Log.e("ICAR_DTC_MAIN", "Total init timeout done protocol: " + activity.dataModel.protocol);
        }
    }
};
