/*
 * Watchdog that runs every 200 ms on continuousPIDHandler while the comm service is in state 3,
 * ticking each entry in the response buffer's timeOutFaultList. An entry that waits too long has
 * its command resent, with ECHO_ON queued first, until the resend limit is reached; then its
 * callbacks run and the entry is removed. Once the service is gone or leaves state 3, the runnable
 * stops rescheduling itself.
 */
package se.lorbevik.icardtc;

import android.util.Log;

import java.util.ArrayList;

class TimeoutHandlerRunnable implements Runnable {

	final ICarDTCMainActivity activity;
	
	TimeoutHandlerRunnable(ICarDTCMainActivity activity){
		this.activity = activity;
	}

	public void run() {
		if (ICarDTCMainActivity.mCommService != null &&
	    			ICarDTCMainActivity.mCommService.getState() == 3){
			// Rescheduled before the list is scanned, so the next pass is queued whatever this
			// pass does.
			activity.continuousPIDHandler.postDelayed(this, 200);
	    	if(ICarDTCMainActivity.responseBuffer != null){
				// Locking timeOutFaultList stops other code that takes the same lock from changing
				// it during the scan.
				synchronized (ICarDTCMainActivity.responseBuffer.timeOutFaultList) {
	 				// Walked from the end so that remove(i) never shifts entries not yet visited.
	 				for (int i = ICarDTCMainActivity.responseBuffer.timeOutFaultList.size() - 1; i >= 0; i--) {

	 					if(ICarDTCMainActivity.responseBuffer.timeOutFaultList.size() > 0){
	 						SeriesKey selectEntry = ICarDTCMainActivity.responseBuffer.timeOutFaultList.get(i);
	 						// waitTicks counts 200 ms ticks; on the 21st tick, about 4.2 s, the
	 						// entry times out and the count restarts.
	 						selectEntry.waitTicks++;
	 						//await response for x cycles (200ms each)
	 						if(selectEntry.waitTicks > 20){
	 							selectEntry.waitTicks = 0;
	 							
	 							// resendCount counts resends; the 13th timeout, after 12 resends and
	 							// about 55 s, runs the callbacks and drops the entry.
	 							if(selectEntry.resendCount >= 12){
	 								Log.e("TIMEOUT_HANDLER", "Timeout limit reached cancel message: "+selectEntry.key);
	 								Log.d("devqueue", "timeout reached");
	 								// Each stored callback runs in turn on this thread after the
	 								// buffer and received text are cleared.
	 								ICarDTCMainActivity.responseBuffer.clearQueue();
                                                                ICarDTCMainActivity.responseBuffer.received.setLength(0);
                                                                for(Runnable item: (ArrayList<Runnable>) selectEntry.items){
                                                                        item.run();
                                                                }
                                                                ICarDTCMainActivity.responseBuffer.timeOutFaultList.remove(i);
	 							}else{
		 							selectEntry.resendCount++;
	 								Log.d("devqueue", "resend");
		 							ICarDTCMainActivity.responseBuffer.clearQueue();
		 							ICarDTCMainActivity.responseBuffer.received.setLength(0);
		 							// The whole command queue is dropped, so other pending
		 							// commands are lost; only ECHO_ON and this key are scheduled
		 							// again.
		 							ICarDTCMainActivity.commandQueue.clearAll();
	 								ICarDTCMainActivity.commandQueue.schedule(ObdCommand.ECHO_ON);
	 							// When callbacks exist, only the first is attached to the resend;
	 							// all of them stay on the entry and run at the final timeout.
	 							if(selectEntry.items != null && selectEntry.items.size()>0){
	 								Runnable firstItem = (Runnable) selectEntry.items.get(0);
	 								ICarDTCMainActivity.commandQueue.scheduleWithCallback(ObdCommand.fromCommand(selectEntry.key),firstItem);	 									
	 							}else{
	 								ICarDTCMainActivity.commandQueue.schedule(ObdCommand.fromCommand(selectEntry.key));
	 							}
		 							
	 								activity.showDebugDialog("Timeout resend", "No response, resending message: "+selectEntry.key);
	 								Log.e("TIMEOUT_HANDLER", "no response, resending: "+selectEntry.key);
	 	 		    				
		 						}
	 						}
	 						
	 					}
	 				}			
				}
				
	    	}
	    }
	}
}
