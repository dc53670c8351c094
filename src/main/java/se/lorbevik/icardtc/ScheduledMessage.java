/*
 * Holds one scheduled command, its optional data, its callback list and its next run time; both
 * constructors create a fresh, empty callback list.
 */
package se.lorbevik.icardtc;

import java.util.ArrayList;

class ScheduledMessage {
	final MessageScheduler scheduler;

	long nextRunTime;
	ArrayList callbacks;
	ObdCommand command;
	String data;

	ScheduledMessage(MessageScheduler scheduler, ObdCommand command) {
		super();
		this.scheduler = scheduler;
		callbacks = new ArrayList();
		this.command = command;
		data = "";
	}
	
	ScheduledMessage(MessageScheduler scheduler, ObdCommand command, String data) {
		super();
		this.scheduler = scheduler;
		callbacks = new ArrayList();
		this.command = command;
		this.data = data;
	}

}
