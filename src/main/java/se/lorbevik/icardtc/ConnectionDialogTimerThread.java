/*
 * Background thread that clears the activity's connectWaiting flag after about two seconds; an
 * interrupt ends the wait early, but the flag is still cleared.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ConnectionDialogTimerThread extends Thread {
	final ICarDTCMainActivity activity;
	ConnectionDialogTimerThread(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				wait(2000L);
			}
		} catch (InterruptedException e) {
		}
		Log.d("joakimconnectionDialog", "Timer done");
		activity.connectWaiting = false;
	}
}
