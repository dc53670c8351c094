package se.lorbevik.icardtc;

import android.util.Log;

/**
 * All three branches request pid support 00. The retry branch only increments scanState, so the
 * pending read is not reissued here.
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
                activity.requestPidSupport00();
            }
        }
    }
}
