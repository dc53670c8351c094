/*
 * Finishes a received log. It refreshes the log list, dismisses the shared progress dialog,
 * empties the response queue and clears logRetryPending.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class LogReceivedRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	LogReceivedRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		this.activity.refreshLogList();
		ICarDTCMainActivity.logProgressDialog.dismiss();
		Log.d("kallequeue", "got log");
		ICarDTCMainActivity.responseBuffer.clearQueue();
		ICarDTCMainActivity.logRetryPending = false;
	}
}
