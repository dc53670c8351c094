package se.lorbevik.icardtc;

/**
 * ATTR result handler: once the interface has answered, its clock is set to the phone's time
 * with ATTW.
 */
class TimeWriteTask implements Runnable {
	final DataModel model;
	final MessageScheduler scheduler;
	TimeWriteTask(DataModel model, MessageScheduler scheduler) { this.model = model; this.scheduler = scheduler; }
	@Override
	public void run() {
		if (model.isResponseOk()) {
			scheduler.scheduleWithData(ObdCommand.TIME_WRITE, ObdUtils.getTimestampString());
		}
	}
}
