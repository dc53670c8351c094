package se.lorbevik.icardtc;

class ResetStateRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	ResetStateRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * counter is cleared before the status display is updated.
	 */
	public void run() {
		this.activity.dataModel.counter = 0;
		this.activity.updateStatusDisplay(3);
	}
}
