/*
 * Callback for PID_011C. It stores the raw reply in dataModel.obdStandard and logs it, to logcat
 * and to the file, together with what ObdUtils.getObdStandard returns for it.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ObdStandardTask implements Runnable {
    final ICarDTCMainActivity activity;
    ObdStandardTask(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        activity.dataModel.obdStandard = activity.dataModel.getResponse(ObdCommand.PID_011C);
        Log.e("ICAR_DTC_MAIN", "obd standard: " + activity.dataModel.obdStandard + " : " + ObdUtils.getObdStandard(activity.dataModel.obdStandard));
        ICarDTCMainActivity.logToFile("obd standard: " + activity.dataModel.obdStandard + " : " + ObdUtils.getObdStandard(activity.dataModel.obdStandard));
    }
};
