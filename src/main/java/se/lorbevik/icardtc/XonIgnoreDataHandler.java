/*
 * Runs one second after an XON during a log read; if the buffer still marks a log read, it clears
 * the data-received flag and arms the four-second XON timeout.
 */
package se.lorbevik.icardtc;

import android.util.Log;

final class XonIgnoreDataHandler implements Runnable {
	
	final MessageHandler handler;
	
	XonIgnoreDataHandler(MessageHandler handler) 
	{
	 	this.handler = handler;
	}
	
	public void run() 
	{
		//to keep repost logdata only if we are in the log
		if(handler.received.toString().contains("ATLGF"))
		{
			Log.d("MessageHandler","Running X_ON ignore data timeout handler ");
			handler.dataReceivedAfterXon = false;
			Log.d("MessageHandler","Starting X_ON timeout handler ");
			handler.uiHandle.postDelayed(handler.xonTimeoutRunnable, 4000);
		}
	}
	
}
