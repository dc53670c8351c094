/*
 * UI-thread task that StartupDelayThread posts after its wait; it writes a log line and then calls
 * startRealtime on the activity.
 */
package se.lorbevik.icardtc;

class DelayDoneRunnable implements Runnable {
	final StartupDelayThread delayThread;
	DelayDoneRunnable(StartupDelayThread delayThread) {
		this.delayThread = delayThread;
	}

	@Override
	public void run() {
		ICarDTCMainActivity.logToFile("Delay done");
		delayThread.activity.startRealtime();
	}
}
