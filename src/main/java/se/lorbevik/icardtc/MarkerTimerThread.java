/*
 * Background thread that sets the activity's markCooldown flag, waits about 1.9 seconds, then
 * clears it; an interrupt clears it early.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class MarkerTimerThread extends Thread {
	final ICarDTCMainActivity activity;
	MarkerTimerThread(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				activity.markCooldown = true;
				wait(1900L);
			}
		} catch (InterruptedException e) {
		}
		Log.d("joakimMarkerPlaced", "Timer done");
		activity.markCooldown = false;
	}
}
