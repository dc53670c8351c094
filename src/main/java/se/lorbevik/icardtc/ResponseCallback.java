/*
 * Wraps a message callback so it runs on the UI handler after a complete reply.
 */
package se.lorbevik.icardtc;

class ResponseCallback implements Runnable 
{
	
	final MessageHandler handler;
	private final Runnable callback;
	
	ResponseCallback(MessageHandler handler, Runnable callback) 
	{
		this.handler = handler;
		this.callback = callback;
	}
	
	public void run()
	{
		callback.run();
	}
	
}
