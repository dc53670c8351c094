package se.lorbevik.icardtc;

class EraseCodesRetryRunnable implements Runnable {
	final EraseCodesRunnable parent;
	
	EraseCodesRetryRunnable(EraseCodesRunnable parent) {
		this.parent = parent;
	}
	
	/**
	 * Rescans the same way as the non-realtime path, argument 1.
	 */
	public void run() {
		this.parent.activity.scanAll(1);
	}
}
