/*
 * Task that writes a debug line and then calls onLogStarted on the main activity to carry on.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ClearNoProblemRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	ClearNoProblemRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.d("joakimclear", "nemas problemas, continue!");
		activity.onLogStarted();
	}
}
