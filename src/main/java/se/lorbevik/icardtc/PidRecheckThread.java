/*
 * Background thread that waits about half a second, or less if interrupted, and then calls
 * checkPids on the activity again.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class PidRecheckThread extends Thread {
	final ICarDTCMainActivity activity;
	PidRecheckThread(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				wait(500L);
			}
		} catch (InterruptedException e) {
		}

		Log.d("joakimpid", "Timer done, rechecking for pids");
		activity.checkPids();
	}
}
