/*
 * Sets noDataTimerActive for the 15 s wait. Whether the wait times out or is interrupted, it logs
 * the current noDataCount, clears the flag and resets the count; only the reason tag differs.
 */
package se.lorbevik.icardtc;

/**
 * Marks the no-data timer as active for 15 seconds, then resets the no-data count.
 *
 */
class NoDataTimer extends Thread{
    final ICarDTCMainActivity activity;
	NoDataTimer(ICarDTCMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try{

			synchronized (this){
				// Set inside the thread, so the flag stays false until run starts.
				activity.noDataTimerActive = true;
				wait(15000);
                ICarDTCMainActivity.logToFile("noDataTimer timeout. Max "+ICarDTCMainActivity.noDataCount);
                activity.noDataTimerActive = false;
                ICarDTCMainActivity.resetNoDataCount("noDataTimerDone");
			}

		}catch(InterruptedException ie){
            ICarDTCMainActivity.logToFile("noDataTimer interupt. Max "+ICarDTCMainActivity.noDataCount);
            activity.noDataTimerActive = false;
            ICarDTCMainActivity.resetNoDataCount("noDataInterupt");
		}
	}

}
