/*
 * Resends the log name through sendLogName with the stored command, argument and retry flag. It
 * then reposts itself on logStartDelayHandler and shows a debug dialog with the same text each
 * time.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ResendAtls9Runnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final String command;
	private final String argument;
	private final boolean retry;

	ResendAtls9Runnable(ICarDTCMainActivity activity, String command, String argument,
						boolean retry) {
		this.activity = activity;
		this.command = command;
		this.argument = argument;
		this.retry = retry;
	}

	public void run() {
		// Repeats every 5000 ms until mode becomes 1 or 3. LogStartSetupRunnable also ends it
		// by clearing logStartDelayHandler.
		if (this.activity.dataModel.mode != 1
			&& this.activity.dataModel.mode != 3) {
			this.activity.sendLogName(this.command,
										  this.argument,
										  this.retry);
			// Reposting after each send keeps retries 5 s apart for as long as the mode check
			// holds.
			this.activity.logStartDelayHandler.postDelayed(this,
										 5000L);
			Log.e("nils ", "*** RESENDING ATLS9 *** ");
			this.activity.showDebugDialog("RESENDING ATLS9",
										  "RESENDING ATLS9");
		}
	}
}
