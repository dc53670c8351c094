package se.lorbevik.icardtc;

import android.util.Log;

class MessageSenderThread extends Thread 
{
	
	final MessageHandler handler;
	
	MessageSenderThread(MessageHandler handler) 
	{
		super();
		this.handler = handler;
	}
	
	/**
	 * Waits under the queue lock while a reply is pending or nothing is queued, and an interrupt
	 * ends the thread. waitingForReply is set under that lock when a message is taken, before its
	 * send.
	 */
	public void run()
	{
		
		while(handler.running)
		{
			SeriesKey m;
			synchronized (handler.msgQueue) {
				try{
					while(handler.waitingForReply == 1 || handler.msgQueue.peek() == null)
					{
							handler.msgQueue.wait();
					}
				}catch(InterruptedException i)
				{
					Log.d("MessageHandler","InterruptedException MessageHandler",i);
					return;
				}
				m = handler.msg = (SeriesKey) handler.msgQueue.poll();
				handler.waitingForReply = 1;
			}
			
			
			Log.d("MessageHandler","in thread... send msg: "+m.key);
			
			handler.sendCommand(m.key);
		}
	}
}
