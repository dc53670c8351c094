/*
 * Carries the command, argument and retry flag given at construction, and hands them unchanged to
 * the activity's scheduleLogStart when run.
 */
package se.lorbevik.icardtc;

class RetryCommandRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final String command;
	private final String argument;
	private final boolean retry;

	RetryCommandRunnable(ICarDTCMainActivity activity, String command, String argument,
						 boolean retry) {
		this.activity = activity;
		this.command = command;
		this.argument = argument;
		this.retry = retry;
	}

	/**
	 * Goes through scheduleLogStart, not sendLogName, with the stored arguments.
	 */
	public void run() {
		this.activity.scheduleLogStart(this.command, this.argument, this.retry);
	}
}
