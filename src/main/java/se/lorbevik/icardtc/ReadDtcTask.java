/*
 * Handles the DTC read. Success, or a failure once scanState has reached 2, resets scanState and
 * goes on to readPendingDtcs. Earlier failures raise scanState and call readDtcs again.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ReadDtcTask implements Runnable {
    final ICarDTCMainActivity activity;
    ReadDtcTask(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (activity.dataModel.isResponseOk()) { // Read was OK, proceed
            Log.e("ICAR_DTC_MAIN", "READ DTC! PROCEED.....");
            activity.scanState = 0;
            activity.readPendingDtcs();
        } else { // No response
            // With scanState at 0 on the first read, failures at 0 and 1 retry, so the read runs
            // at most three times.
            if (activity.scanState >= 2) {
                Log.e("ICAR_DTC_MAIN", "READ DTC TIMEOUT! PROCEED.....");
                activity.scanState = 0;
                activity.readPendingDtcs();
            } else { // Try again
                Log.e("ICAR_DTC_MAIN", "TRYING TO READ DTC AGAIN!");
                activity.scanState++;
                activity.readDtcs();
            }
        }
    }
}
