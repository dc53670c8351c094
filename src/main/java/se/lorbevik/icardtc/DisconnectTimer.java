package se.lorbevik.icardtc;

import android.util.Log;

/**
 * Waits a mode dependent time, then attempts a reconnect if a disconnect is still pending.
 *
 */
class DisconnectTimer extends Thread{
    final ICarDTCMainActivity activity;
	private final int mode;
	DisconnectTimer(ICarDTCMainActivity activity, int mode){
		this.activity = activity;
		this.mode = mode;
	}
	
	@Override
	public void run() {

		try{
			synchronized (this){
				ICarDTCMainActivity.logToFile("Starting disconnect countdown");
				Log.d("devdisdata", "Starting disconnect countdown");
				activity.dataModel.clearPidValues();
				// Modes 1 to 5 and 10 wait 5 s; every other mode, listed or not, waits 120 s.
				switch(mode){
				
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 10:
					wait(5000);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
					wait(120000);
					break;
				default:
					wait(120000);
				}
				// Reconnect only if a disconnect is still pending after the wait and reconnect
				// is on (autoReconnect).
				if(ICarDTCMainActivity.disconnectPending && activity.dataModel.autoReconnect){
					ICarDTCMainActivity.logToFile("Disconnect timer up. Attempting reconnect");
                    activity.stopAndReconnect();
				}
			}
		}catch(InterruptedException ie){
            // An interrupt cancels the countdown and clears the pending flag instead of
            // reconnecting.
            ICarDTCMainActivity.logToFile("Interupting disconnect timer");
            ICarDTCMainActivity.setDisconnectPending(false, "dccdtiex");
		}
	}


}
