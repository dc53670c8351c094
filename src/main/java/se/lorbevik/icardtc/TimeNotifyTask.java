package se.lorbevik.icardtc;

/**
 * ATTR result handler: with notify set, it does what TimeWriteTask does, on the main command
 * queue.
 */
class TimeNotifyTask implements Runnable {
	final DataModel model;
	final boolean notify;
	TimeNotifyTask(DataModel model, boolean notify) { this.model = model; this.notify = notify; }
	@Override
	public void run() {
		if (notify) {
			new TimeWriteTask(model, ICarDTCMainActivity.commandQueue).run();
		}
	}
}
