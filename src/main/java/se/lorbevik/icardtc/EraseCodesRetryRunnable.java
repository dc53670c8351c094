package se.lorbevik.icardtc;

class EraseCodesRetryRunnable implements Runnable {
	final EraseCodesRunnable parent;
	
	EraseCodesRetryRunnable(EraseCodesRunnable parent) {
		this.parent = parent;
	}
	
	/**
	 * Sends the same erase request as the non-realtime path, argument 1.
	 */
	public void run() {
		ICarDTCMainActivity.sendEraseRequest(this.parent.activity, 1);
	}
}
