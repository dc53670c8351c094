/*
 * Fires four seconds after being posted; while the buffer marks a log read and no data has arrived
 * since the flag was cleared, it resends XON and reposts itself every four seconds.
 */
package se.lorbevik.icardtc;

import android.util.Log;

final class XonTimeoutHandler implements Runnable {
	
	final MessageHandler handler;
	
	XonTimeoutHandler(MessageHandler handler) 
	{
		this.handler = handler;
	}

		public void run()
		{
			if(handler.received.toString().contains("ATLGF"))
			{
				Log.d("MessageHandler","Running X_ON timeout handler ");
				if(!handler.dataReceivedAfterXon){
					Log.d("MessageHandler","dataReceivedAfterX_ON == FALSE, reposting X_ON message");
				 	handler.sendCommand("\u0011");
				 	if(handler.uiHandle != null){
				 		handler.uiHandle.postDelayed(this, 4000);
				 	}
				}	
				else{
					Log.d("MessageHandler","dataReceivedAfterX_ON == TRUE");
				}
			}
		}
	
}
