package se.lorbevik.icardtc;

class LogStartTimeoutRunnable implements Runnable {
	final StartLogCommandRunnable parent;
	private final String command;
	private final String argument;
	private final boolean retry;

	LogStartTimeoutRunnable(StartLogCommandRunnable parent, String command, String argument,
							boolean retry) {
		this.parent = parent;
		this.command = command;
		this.argument = argument;
		this.retry = retry;
	}

	/**
	 * Attached to LOG_START. It logs and calls sendLogName again with the same command,
	 * argument and retry flag.
	 */
	public void run() {
		ICarDTCMainActivity.logToFile("Log start timed out, resending");
		this.parent.activity.sendLogName(this.command, this.argument, this.retry);
	}
}
