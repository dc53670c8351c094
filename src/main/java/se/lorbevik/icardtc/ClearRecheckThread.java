/*
 * Background thread that waits about 250 ms, or less if interrupted, then passes the activity's
 * current interfaceState back into setInterfaceState so that state is handled again.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ClearRecheckThread extends Thread {
	final ICarDTCMainActivity activity;
	ClearRecheckThread(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				wait(250L);
			}
		} catch (InterruptedException e) {
		}
		Log.d("joakimclear", "Timer done, rechecking for clear");
		activity.setInterfaceState(activity.interfaceState);
	}
}
