/*
 * Reads the stored LOG_CLOSE response and calls onLogClosed() only when it contains "STOPPED". Any
 * other response leaves the log state unchanged.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class LogCloseCheckRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	LogCloseCheckRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		String response = this.activity.dataModel
						 .getResponse(ObdCommand.LOG_CLOSE);
		if (response.contains("STOPPED")) {
			Log.e("nils ", "LOG_CLOSE runnable ");
			this.activity.onLogClosed();
		}
		
	}
}
