/*
 * Callback queued by AtscStatusTask with ATSER when no log is running. It writes the serial number
 * reply to logcat and the log file.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class SerialNumberLogTask implements Runnable {
    final AtscStatusTask owner;
    SerialNumberLogTask(AtscStatusTask owner) { this.owner = owner; }
    @Override
    public void run() {
        Log.e("ICAR_DTC_MAIN", "Interface serial number: " + owner.activity.dataModel.getResponse(ObdCommand.ATSER));
        ICarDTCMainActivity.logToFile("Interface serial number: " + owner.activity.dataModel.getResponse(ObdCommand.ATSER));
    }
};
