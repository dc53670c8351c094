/*
 * Wraps a callback posted to the UI handler when a log read ends.
 */
package se.lorbevik.icardtc;

class LogCallback implements Runnable 
{
	final MessageHandler handler;
	private final Runnable callback;
	
	LogCallback(MessageHandler hand, Runnable r) 
	{
		handler = hand;
		callback = r;
	}
	
	public void run()
	{
		callback.run();
	}
}
