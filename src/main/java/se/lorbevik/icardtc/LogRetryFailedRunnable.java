package se.lorbevik.icardtc;

/**
 * Runs when the log fetch retries end: the fetch is no longer pending, and a log start that
 * LogButtonClickListener2 deferred through logWhenConnected goes ahead.
 */
class LogRetryFailedRunnable implements Runnable {
	final ICarDTCMainActivity activity;

	LogRetryFailedRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		ICarDTCMainActivity.logRetryPending = false;
		if (activity.logWhenConnected) {
			activity.logWhenConnected = false;
			activity.dismissProgress();
			activity.startLogging();
		}
	}
}
