/*
 * Task that shows the activity's progress indicator with the scanning_car2 text.
 */
package se.lorbevik.icardtc;

class ScanningCarRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	ScanningCarRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showProgress(activity.getString(R.string.scanning_car2));
	}
}
