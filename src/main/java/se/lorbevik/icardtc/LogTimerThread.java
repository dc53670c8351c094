package se.lorbevik.icardtc;

import android.util.Log;

class LogTimerThread extends Thread {
	final ICarDTCMainActivity activity;
	LogTimerThread(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				wait(250L);
				// Counted only when the full wait completes; an interrupt skips the count but
				// still calls retryLogFetch.
				ICarDTCMainActivity.logRetryCount++;
			}
		} catch (InterruptedException e) {
			// Timer interrupted, ok
		}
		Log.d("logTimer", "Timer done, rechecking");
		activity.retryLogFetch();
	}
}
