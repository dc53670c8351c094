package se.lorbevik.icardtc;

import android.util.Log;

/**
 * Success and the third failure request pid support 00; an earlier failure reads the pending codes
 * again.
 */
class ReadPendingDtcTask implements Runnable {
    final ICarDTCMainActivity activity;
    ReadPendingDtcTask(ICarDTCMainActivity activity) { this.activity = activity;}
    @Override
    public void run() {
        if (activity.dataModel.isResponseOk()) { // Read was OK, proceed
            activity.scanState = 0;
            activity.requestPidSupport00();
        } else { // No response
            if (activity.scanState >= 2) {
                Log.e("ICAR_DTC_MAIN", "READ PENDING DTC TIMEOUT! PROCEED.....");
                activity.scanState = 0;
                activity.requestPidSupport00();
            } else {
                Log.e("ICAR_DTC_MAIN", "TRYING TO READ PENDING DTC AGAIN!");
                activity.scanState++;
                activity.readPendingDtcs();
            }
        }
    }
}
