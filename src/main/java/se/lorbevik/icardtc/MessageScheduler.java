package se.lorbevik.icardtc;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Message scheduler.
 * Maintains a list of messages.
 * A list of callbacks (Runnable) can be added to each message.
 * Thread that checks if message needs to run and runs it
 * (sends message to obd).
 */
public class MessageScheduler {

	final ArrayList queue = new ArrayList();
	private Thread schedulerThread = null;
	boolean running = true;
	public boolean clearRequested = false; 
	public boolean logStarting = false;
	MessageHandler messageHandler = null;
	private final String tag = "SCHEDULER";
	
	/**
	 * The thread is created here but not started. start() starts it, and only once, since
	 * Thread.start throws on a second call. setMessageHandler must come first.
	 */
	public MessageScheduler() {
		super();
		Log.e(tag, "Message scheduler constructor, create thread!");
		schedulerThread = new SchedulerThread( this );
	}

	public void setMessageHandler(MessageHandler messageHandler)
	{
		this.messageHandler = messageHandler;
	}
	public void schedule(ObdCommand command) {
		enqueue(new ScheduledMessage(this, command));
	}

	public void scheduleWithCallback(ObdCommand command, Runnable r) {
		Log.e("peo ", "addMessage schedular: "+command.getCommand());
		ScheduledMessage m = new ScheduledMessage(this, command);
		
		m.callbacks.add(r);
		enqueue(m);
	}

	public void scheduleWithData(ObdCommand command, String data) {
		enqueue(new ScheduledMessage(this, command, data));
	}
	
	public void scheduleWithDataAndCallback(ObdCommand command, String data, Runnable r) {
		ScheduledMessage m = new ScheduledMessage(this, command, data);
		
		m.callbacks.add(r);
		enqueue(m);
	}
	
	/**
	 * Before start(), messages only collect. The notify wakes a waiting thread but not a sleeping
	 * one.
	 */
	private void enqueue(ScheduledMessage m) {
		synchronized (queue) {
			queue.add(m);

			if(schedulerThread.isAlive())
			{
				Log.d("schedular", "addMessage notify");
				queue.notify();
			}
		}
	}

	/**
	 * Clear all messages, both in scheduler and in message handler.
	 */
	public void clearAll() {
		Log.e(tag, "*clearAll*");
		// The flag makes the scheduler thread clear both queues as well if it wakes before the
		// queue is cleared below.
		clearRequested = true;
		synchronized (queue) {
			  if(schedulerThread.isAlive())
			  {	 
				  queue.notify();
			  }
		}
		synchronized (queue) {
			// A reply already on its way finds no callbacks left to post.
			// The lock keeps the reader thread from iterating a list while it is cleared.
			for (Object m : queue) {
				synchronized (((ScheduledMessage) m).callbacks) {
					((ScheduledMessage) m).callbacks.clear();
				}
			}
			queue.clear();
			// Reset under the lock, so the scheduler thread spares what is queued after this call.
			clearRequested = false;
		}
		// clearQueue also locks the handler's queue. Callbacks already posted are dropped too.
		synchronized (messageHandler) {
			messageHandler.clearQueue();
			messageHandler.uiHandle.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Every stored message becomes due on the first pass.
	 */
	public void start() {
		Log.e(tag, "scheduler start()");
		running = true;
		long now = System.currentTimeMillis();

		Iterator i = queue.iterator();
		while (i.hasNext()) {
			ScheduledMessage message = (ScheduledMessage) i.next();
			message.nextRunTime = now;
		}

		schedulerThread.start();
	}
	
	public Boolean isQueueEmpty()
	{
		Log.e(tag, "Messages in queue: "+queue.size());
		return queue.isEmpty();
	}
}
