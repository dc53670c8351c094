package se.lorbevik.icardtc;

class ModeCheckRunnable implements Runnable {
	final BatteryLogController controller;
	ModeCheckRunnable(BatteryLogController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Only when mode equals 6 is status 15 shown; otherwise nothing happens.
		if (controller.dataModel.mode == 6) {
			controller.dataModel.sendAlert(15);
		}
	}
}
