/*
 * Task that writes a debug line, then resends the log name using the activity's current logPids,
 * logExtended and logFaults values.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ClearContinueRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	ClearContinueRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.d("joakimclear", "no problemos, continue!");
		activity.sendLogName(activity.logPids, activity.logExtended, activity.logFaults);
	}
}
