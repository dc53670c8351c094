package se.lorbevik.icardtc;

class ModeCheckRunnable implements Runnable {
	final BatteryLogController controller;
	ModeCheckRunnable(BatteryLogController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Only when prefs equals 6 is status 15 shown; otherwise nothing happens.
		if (controller.activity.prefs == 6) {
			controller.activity.updateStatusDisplay(15);
		}
	}
}
