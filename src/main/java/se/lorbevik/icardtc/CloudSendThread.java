/*
 * Thread that waits 15 s or 10 s and then reads each PID's name and value from the realtime view.
 * It sends them through the cloud reporter, logs whether sending worked and restarts the realtime
 * thread. An interrupted wait ends the thread with nothing sent.
 */
package se.lorbevik.icardtc;

import android.util.Log;

import java.util.ArrayList;

class CloudSendThread extends Thread{
    final ICarDTCMainActivity activity;
	private final boolean longDelay;
	CloudSendThread(ICarDTCMainActivity activity, boolean longDelay){
		this.activity = activity;
		this.longDelay = longDelay;
	}
	@Override
	public void run() {
		try{
			synchronized (this){
				if(longDelay){
					wait(15000);
				}else{
					wait(10000);
				}
				// Checked only after the wait, so if realtime stops in the meantime the send is
				// skipped.
				if(ICarDTCMainActivity.realtimeActive){
					
					Log.d("ICAR_DTC_MAIN", "Time to send to cloud");
					
					ArrayList<String> pidNames = new ArrayList<String>();
					ArrayList<String> pidValues = new ArrayList<String>();
					ArrayList<String> pidUnits = new ArrayList<String>();
					ArrayList pidModelList = activity.dataModel.pidNumbers;
					
					// The loop count comes from pidNumbers, while names and values are read from
					// the realtime view's rows at the same index; å and ä become a and ö becomes
					// o.
					for(int i = 0; i<pidModelList.size(); i++){
						pidNames.add(ICarDTCMainActivity.realtimeView.getItem(i).getName().replaceAll("å", "a").replaceAll("ä", "a").replaceAll("ö", "o"));
						pidValues.add(ICarDTCMainActivity.realtimeView.getItem(i).getValue());
					}
					

					
					String reportCsvData = activity.cloudReporter.buildPayload(pidNames, pidValues);
					
					//post
						if(activity.cloudReporter.send(reportCsvData)){
							ICarDTCMainActivity.logToFile("successful sending");
						}else{
							ICarDTCMainActivity.logToFile("failed sending");
						}
					
					activity.startRealtimeThread(false);
					
				}
			}

		}catch(InterruptedException ie){
		}
	}


}
