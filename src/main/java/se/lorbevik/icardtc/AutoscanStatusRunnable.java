/*
 * Logs the stored AUTOSCAN_SETTING response at error level under ICAR_DTC_MAIN and changes nothing
 * else.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class AutoscanStatusRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	AutoscanStatusRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		Log.e("ICAR_DTC_MAIN",
			  "Autoscan: " + this.activity.dataModel.getResponse(ObdCommand.AUTOSCAN_SETTING));
	}
}
