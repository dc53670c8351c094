package se.lorbevik.icardtc;

/**
 * Callback of the "0" name part of a log start: sends the remaining setup parts.
 */
class LogStartSetupRunnable2 implements Runnable {
	final ICarDTCMainActivity activity;
	private final String pids;
	private final String extended;
	private final boolean withFaults;

	LogStartSetupRunnable2(ICarDTCMainActivity activity, String pids, String extended, boolean withFaults) {
		this.activity = activity;
		this.pids = pids;
		this.extended = extended;
		this.withFaults = withFaults;
	}

	public void run() {
		activity.sendLogStartCommands(pids, extended, withFaults);
	}
}
