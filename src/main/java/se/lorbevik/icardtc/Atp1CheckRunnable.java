/*
 * Runs as the callback of the ATP1 command queued during log start. When the stored ATP1 response
 * contains "?", ATP1 is queued again.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class Atp1CheckRunnable implements Runnable {
	final LogStartSetupRunnable parent;

	Atp1CheckRunnable(LogStartSetupRunnable parent) {
		this.parent = parent;
	}

	public void run() {
		boolean unknownCommand = this.parent.activity.dataModel.getResponse(
			ObdCommand.ATP1).contains("?");
		if (unknownCommand) {
			Log.e("nils ", "ATP1 == ? resend ");
			ICarDTCMainActivity.commandQueue.schedule(
				ObdCommand.ATP1);
		}

	}
}
