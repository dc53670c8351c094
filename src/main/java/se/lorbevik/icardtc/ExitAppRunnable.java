/*
 * Calls the activity's exitApp() when run, with no checks of its own.
 */
package se.lorbevik.icardtc;

class ExitAppRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	ExitAppRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		this.activity.exitApp();
	}
}
