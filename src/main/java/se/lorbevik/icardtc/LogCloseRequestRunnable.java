package se.lorbevik.icardtc;

class LogCloseRequestRunnable implements Runnable {
	final LogKeepAliveRunnable parent;

	LogCloseRequestRunnable(LogKeepAliveRunnable parent) {
		this.parent = parent;
	}

	public void run() {
		// mode is checked again because it can change during the 6 s delay.
		if (this.parent.activity.dataModel.mode == 1
			|| this.parent.activity.dataModel.mode == 3) {
			ICarDTCMainActivity.commandQueue.scheduleWithCallback(
				ObdCommand.LOG_CLOSE,
				new LogCloseDoneRunnable(this));
		}

	}
}
