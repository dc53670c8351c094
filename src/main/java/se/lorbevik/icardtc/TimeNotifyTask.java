package se.lorbevik.icardtc;

/**
 * ATTR result handler: with notify set, the interface is told the phone's time with ATTW once it
 * has answered.
 */
class TimeNotifyTask implements Runnable {
	final DataModel model;
	final boolean notify;
	TimeNotifyTask(DataModel model, boolean notify) { this.model = model; this.notify = notify; }
	@Override
	public void run() {
		if (notify && model.isResponseOk()) {
			ICarDTCMainActivity.commandQueue.scheduleWithData(ObdCommand.TIME_WRITE, ObdUtils.getTimestampString());
		}
	}
}
