package se.lorbevik.icardtc;

import java.util.ArrayList;

/**
 * nextRunTime starts at 0, so a new message is due on the scheduler's next pass.
 */
class ScheduledMessage {
	final MessageScheduler scheduler;

	long nextRunTime;
	ArrayList callbacks;
	ObdCommand command;
	String data;

	/**
	 * Without data, the field holds an empty string.
	 */
	ScheduledMessage(MessageScheduler sched, ObdCommand period) {
		super();
		scheduler = sched;
		callbacks = new ArrayList();
		command = period;
		data = "";
	}
	
	ScheduledMessage(MessageScheduler sched, ObdCommand period, String d) {
		super();
		scheduler = sched;
		callbacks = new ArrayList();
		command = period;
		data = d;
	}

}
