/*
 * Callback of a LOG_CLOSE request. It reaches the activity through parent.parent and calls
 * onLogClosed() unconditionally.
 */
package se.lorbevik.icardtc;

class LogCloseDoneRunnable implements Runnable {
	final LogCloseRequestRunnable parent;

	LogCloseDoneRunnable(LogCloseRequestRunnable parent) {
		this.parent = parent;
	}

	public void run() {
		this.parent.parent.activity.onLogClosed();
	}
}
