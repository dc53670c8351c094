/*
 * Task that hides the activity's progress indicator and then opens the PID list dialog with fixed
 * arguments.
 */
package se.lorbevik.icardtc;

class ResetAndLoadRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	ResetAndLoadRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dismissProgress();
		activity.showPidListDialog(true, 2, true, true, true);
	}
}
