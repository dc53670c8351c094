/*
 * Startup timer that posts InitGraphRunnable to the UI thread, waits about 2.5 seconds or until
 * interrupted, then posts DelayDoneRunnable to start realtime.
 */
package se.lorbevik.icardtc;

class StartupDelayThread extends Thread {
	final ICarDTCMainActivity activity;
	StartupDelayThread(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				activity.runOnUiThread(new InitGraphRunnable(this));
				wait(2500L);
			}
		} catch (InterruptedException e) {
		}
		activity.runOnUiThread(new DelayDoneRunnable(this));
	}
}
