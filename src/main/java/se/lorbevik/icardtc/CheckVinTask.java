/*
 * A successful read and a given-up read end the same way: scanState is reset, the page switches to
 * 1 if the connect screen is visible, and updateAllViews runs.
 */
package se.lorbevik.icardtc;

import android.util.Log;
import android.view.View;

/**
 * Checks the result of the VIN read and proceeds, or retries the read.
 */
class CheckVinTask implements Runnable {
    final ICarDTCMainActivity activity;
    CheckVinTask(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (activity.dataModel.isResponseOk()) { // VIN OK!
            Log.e("ICAR_DTC_MAIN", "VIN OK! PROCEED.....");
            activity.scanState = 0;
            // The page changes only while the connect screen is showing; otherwise the current
            // page stays.
            if (activity.connectScreenLayout.getVisibility() == View.VISIBLE) {
                activity.setPage(1);
            }
            activity.updateAllViews();
        } else { // No response
            // With scanState at 0 for the first read, failures at 0 and 1 call readVin again, so
            // the VIN is requested three times before this branch goes on.
            if (activity.scanState >= 2) {
                Log.e("ICAR_DTC_MAIN", "CHECK VIN TIMEOUT! PROCEED.....");
                activity.scanState = 0;
                if (activity.connectScreenLayout.getVisibility() == View.VISIBLE) {
                    activity.setPage(1);
                }
                activity.updateAllViews();
            } else { // Try again
                Log.e("ICAR_DTC_MAIN", "TRYING TO READ VIN AGAIN!");
                ICarDTCMainActivity.logToFile("TRYING TO READ VIN AGAIN!");
                activity.scanState++;
                activity.readVin();
            }
        }
    }
}
