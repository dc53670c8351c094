/*
 * Calls startMeasurement with argument 1 on the BatteryLogController given at construction.
 */
package se.lorbevik.icardtc;

class DelayedStepRunnable implements Runnable {
	final BatteryLogController target;

	DelayedStepRunnable(BatteryLogController target) {
		this.target = target;
	}

	public void run() {
		this.target.startMeasurement(1);
	}
}
