/*
 * Callback queued by AtscStatusTask with AUTOSCAN_SETTING. It only logs that command's reply, read
 * through the owner.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class AutoscanSettingLogTask implements Runnable {
    final AtscStatusTask owner;
    AutoscanSettingLogTask(AtscStatusTask owner) { this.owner = owner; }
    @Override
    public void run() {
        Log.e("ICAR_DTC_MAIN", "Autoscan: " + owner.activity.dataModel.getResponse(ObdCommand.AUTOSCAN_SETTING));
    }
};
