/*
 * Writes the stored AUTOSCAN_SETTING response to the error log under the ICAR_DTC_MAIN tag and
 * changes no state.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class AutoscanStatusLogRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	AutoscanStatusLogRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		Log.e("ICAR_DTC_MAIN",
			  "Autoscan: " + this.activity.dataModel.getResponse(ObdCommand.AUTOSCAN_SETTING));
	}
}
