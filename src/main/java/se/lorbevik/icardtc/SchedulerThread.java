package se.lorbevik.icardtc;

import android.util.Log;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

class SchedulerThread extends Thread 
{
	
	final MessageScheduler scheduler;
	
	SchedulerThread(MessageScheduler scheduler) 
	{
		super();
		this.scheduler = scheduler;
	}
	
	/**
	 * Hands each due message to MessageHandler as a SeriesKey. A delay of 0 makes a message
	 * one-shot, and it is removed after sending.
	 */
	public void run() 
	{
		while (scheduler.running) {
			// find next message
			long sleepDuration = 0;
			long now = System.currentTimeMillis();
			
			// Checked under the lock that clearAll resets the flag in.
			synchronized (scheduler.queue) {
				if( scheduler.clearRequested )
				{
					scheduler.queue.clear();
					scheduler.messageHandler.clearQueue();
					scheduler.clearRequested = false;
					Log.e("SCHEDULER", "MessageScheduler cleared!");
				}
			}
			try {
				synchronized (scheduler.queue) {
					Iterator i = scheduler.queue.iterator();
					while (i.hasNext()) {
						ScheduledMessage message = (ScheduledMessage) i.next();
						if (message.nextRunTime <= now) {
							SeriesKey m = new SeriesKey(
									message.command.getCommand(),
									message.callbacks, message.data
							);
							scheduler.messageHandler.addMessage( m );

									
							message.nextRunTime = message.command.getDelay() + now;
							
							if(message.command.getDelay() == 0)
							{
								Log.e("SCHEDULER", "remove one-time msg, size: "+scheduler.queue.size()+" :"+message.command.toString()+message.data);
								i.remove();
							}
						}

						// remember the earliest next run time of the repeating
						// messages, we handled all messages that had their time
						if (message.command.getDelay() > 0 &&
								(sleepDuration == 0 || sleepDuration > message.nextRunTime) )
						{
							// sleepDuration holds an absolute time, the earliest next run of a
							// repeating message. Example: now 10000 and delay 500 give 10500, so
							// the thread sleeps 500 ms.
							sleepDuration = message.nextRunTime;
						}
					}
				}
			} catch (ConcurrentModificationException e) {
				Log.e("SCHEDULER", "concurrentModification", e);
			}
			// sleep or wait until something is added
			try {
				// With no repeating message, the thread waits for enqueue or clearAll, unless a
				// message came after the scan. A message added during a sleep waits until the sleep
				// ends.
				if (sleepDuration > 0) {
					sleep(sleepDuration - now);
				} else {
					synchronized (scheduler.queue) {
						if (scheduler.queue.isEmpty()) scheduler.queue.wait();
					}
				}
			} 
			catch (InterruptedException e) {
				break;
			}
		}
	}
}
