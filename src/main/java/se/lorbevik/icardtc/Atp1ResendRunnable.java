/*
 * Checks the stored ATP1 response and queues ATP1 again when it contains "?". It holds the
 * activity directly rather than through a parent runnable.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class Atp1ResendRunnable implements Runnable {
	final ICarDTCMainActivity activity;

	Atp1ResendRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		boolean unknownCommand = this.activity.dataModel.getResponse(
			ObdCommand.ATP1).contains("?");
		if (unknownCommand) {
			Log.e("nils ", "ATP1 == ? resend ");
			ICarDTCMainActivity.commandQueue.schedule(
				ObdCommand.ATP1);
		}

	}
}
