/*
 * Carries a command, argument and retry flag, and passes them unchanged to the activity's
 * sendLogName each time it runs.
 */
package se.lorbevik.icardtc;

class SendCommandRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final String command;
	private final String argument;
	private final boolean retry;
	
	SendCommandRunnable(ICarDTCMainActivity activity, String command, String argument,
						boolean retry) {
		this.activity = activity;
		this.command = command;
		this.argument = argument;
		this.retry = retry;
	}
	
	/**
	 * Unlike StartLogCommandRunnable, this calls sendLogName without checking mode.
	 */
	public void run() {
		this.activity.sendLogName(this.command, this.argument, this.retry);
	}
}
