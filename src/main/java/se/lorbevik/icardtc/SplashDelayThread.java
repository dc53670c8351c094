package se.lorbevik.icardtc;

import android.content.Intent;

class SplashDelayThread extends Thread
{
	final SplashActivity activity;

	SplashDelayThread(SplashActivity activity)
	{
		super();
	     this.activity = activity;
	}
	
	/**
	 * Waits splashDelayMillis in 100 ms steps, or until waitForDelay is cleared, then opens the
	 * main screen.
	 */
	public void run()
	{
		int i = 0;
		try {
			while(activity.waitForDelay)
			{
			if (i < activity.splashDelayMillis)
			{
				sleep(100);
				if (activity.waitForDelay)
				{
					// Time is counted only while still waiting.
					i += 100;
				}
			}
			else
			{
				break;
			}
			//wait in 100 ms steps until the delay has passed
			//or waitForDelay is cleared
			}
		} catch(InterruptedException e) {
			//something went wrong
		}
		finally{
			// Runs in finally, so the main activity starts even if the sleep is interrupted.
			Intent intent = new Intent(activity,ICarDTCMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			activity.finish();
			activity.startActivity(intent);//the action is the new activity you want to call
			this.interrupt();
		}
	}
}
