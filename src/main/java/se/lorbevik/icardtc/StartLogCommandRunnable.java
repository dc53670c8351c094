/*
 * Starts a log on the device by queuing ECHO_ON and then LOG_START with the current logName as
 * data. Its callback, LogStartTimeoutRunnable, receives the same command, argument and retry flag,
 * so sendLogName can be called again with exactly these values.
 */
package se.lorbevik.icardtc;

class StartLogCommandRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final String command;
	private final String argument;
	private final boolean retry;

	StartLogCommandRunnable(ICarDTCMainActivity activity, String command, String argument,
							boolean retry) {
		this.activity = activity;
		this.command = command;
		this.argument = argument;
		this.retry = retry;
	}

	public void run() {
		// Skipped when mode is 1 or 3. ECHO_ON goes first, then LOG_START with "0" + name +
		// CRLF, for example "0TRIP\r\n".
		if (this.activity.dataModel.mode != 1
			&& this.activity.dataModel.mode != 3) {
			ICarDTCMainActivity.commandQueue.schedule(ObdCommand.ECHO_ON);
			ICarDTCMainActivity.commandQueue.scheduleWithDataAndCallback(ObdCommand.LOG_START,
											   "0" + this.activity.dataModel.dataStore.logName
											   + "\r\n", new LogStartTimeoutRunnable(this,
																					 this.command,
																					 this.argument,
																					 this.retry));
		}
	}
}
