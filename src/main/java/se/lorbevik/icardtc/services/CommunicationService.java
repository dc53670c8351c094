/*
 * Keeps a background check running while two boolean preferences allow it. Each delivered intent
 * runs scheduleServiceCheck, which sets the volatile checkingEnabled flag and starts a
 * ServiceCheckThread when none is alive. It also arms an alarm that delivers a new intent to this
 * service 6000 ms later, so the check re-arms itself every six seconds while enabled. When the
 * flag turns false, the alarm is cancelled and the thread spinning on that flag ends; onDestroy
 * clears the flag for the same reason.
 */
package se.lorbevik.icardtc.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

import se.lorbevik.icardtc.services.abstractclasses.NonStopIntentService;

public class CommunicationService extends NonStopIntentService {
		
	Context					context;
	
	SharedPreferences 		preferences;
	
	AlarmManager			alarmManager;
	Intent					alarmIntent;
	/**
	 * Static, so one check thread is tracked across service instances, and a second one is not
	 * started while the first is alive.
	 */
	static Thread 			serviceThread;
	PendingIntent 			pendingIntent;

	volatile boolean 		checkingEnabled;

	
	public CommunicationService() {
		super("CommunicationService");
	}

	public CommunicationService(String name) {
		super(name);
	}

	
	@Override
	public void onCreate(){
		super.onCreate();
		
		this.context = this.getApplicationContext();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.d("CommunicationsService", "Handling intent.");
		
		scheduleServiceCheck();
	}
	
	
	@Override
	public void onDestroy(){
		
		Log.d("CommunicationsService", "Service child threads destroyed");
		// The check thread spins until this turns false.
		this.checkingEnabled = false;
		
		super.onDestroy();
		
	}

	
	public void scheduleServiceCheck(){
		
		// everything below is a private setting, do not run if false
		if(this.preferences.getBoolean("do_service_checking", false)){
			
			// Reached only when do_service_checking is true; this second preference alone decides
			// checkingEnabled for the rest of the method.
			if(this.preferences.getBoolean("time_to_run_service_checking", false))
				this.checkingEnabled = true;
			else
				this.checkingEnabled = false;
			

			
			if(this.checkingEnabled){
				
				// a new thread is only started when none is running
				if(this.serviceThread == null || !this.serviceThread.isAlive()) {
					
					Log.d("CommunicationsService", "Starting thread");
					
					this.serviceThread = new ServiceCheckThread(this);
					this.serviceThread.start();
				}
			}

			
			// set or cancel the AlarmManager
			if(this.checkingEnabled){
				
				Log.d("CommunicationsService", "Setting alarm");
				
				// get system calander
		    	Calendar 		currentCalendar = Calendar.getInstance();
		    	
				alarmIntent = new Intent(this, CommunicationService.class);
				alarmIntent.addCategory("CommunicationsService");
	 			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service, so
	 			// only the newest alarm target stays valid.
	 			pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

	 			alarmManager = (AlarmManager) this.getSystemService(android.content.Context.ALARM_SERVICE);
	 			
	 			alarmManager.set(
	 					AlarmManager.RTC_WAKEUP, 
	 					(currentCalendar.getTimeInMillis() + 6000),
	 					pendingIntent);
			}		
			else{ // service check disabled

				// Skipped when this instance never armed an alarm, since pendingIntent is then
				// still null.
				if(this.pendingIntent != null){
					
					Log.d("CommunicationsService", "Cancelling alarm");
					
					// stop AlarmManager if set
					alarmManager = (AlarmManager) getSystemService(android.content.Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);
				}
			}
			
			Log.d("CommunicationsService", "End of Service logic.");
				
		}
		
	}
	


}
