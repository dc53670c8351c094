/*
 * Posts the app's status-bar notices from a status code: 0 is a fault alert that opens the main
 * activity with a faults target, 1 is an ongoing running notice, and other codes post nothing.
 * Settings are read fresh on each call, so a change applies to the next alert.
 */
package se.lorbevik.icardtc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Shows the fault and running notifications. Both use id 5000, so each replaces the other, and
 * cancel removes whichever is shown, whatever its argument.
 */
public class NotificationHelper {
	
	Context context;
	private SharedPreferences preferences;
	/**
	 * Static, so markStopped and clearStopped set one value shared by all instances; here it is
	 * only toggled and logged.
	 */
	public static boolean stopped;
	
	public NotificationHelper(Context context) {
		this.context = context;
	}
	

	/*
	 * NOTIFICATION
	 * http://developer.android.com/guide/topics/ui/notifiers/notifications.html
	 */
	public void showNotification(String head, String body, int status) {
		
		// Both switches read below default to on when never set.
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		switch (status) {
		
		case 0:
			//check preferences
			if(!preferences.getBoolean("notification_enabled", true)){
				Log.d("joakim", "notifications are off, dont send");
				// With fault notices off, nothing is posted and there is no vibration either.
				break;
			}
			
			// prepare notification
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.ic_stat_notify_fault).setContentTitle(head).setContentText(body);
			
			// setup intent back to app
			Intent resultIntent = new Intent(context.getApplicationContext(), ICarDTCMainActivity.class);
			
			// prevent multiple activities
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// send extra to the activity
			resultIntent.putExtra("TARGET_METHOD", "METHOD_GOTOFAULTS");
			
			// add intent to builder
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Request code 0 with FLAG_CANCEL_CURRENT: each post cancels the earlier pending
			// intent and installs this one.
			mBuilder.setContentIntent(resultPendingIntent);
						
			// issue notification
			NotificationManager mNotifyMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification mNotify = mBuilder.build();
			// Setting flags directly replaces the builder's; the alert clears when tapped and
			// blinks the LED red, 1000 ms on and 300 ms off.
			mNotify.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			mNotify.ledOnMS  = 1000;
			mNotify.ledOffMS = 300;
			mNotify.ledARGB = Color.RED;
			
			if(preferences.getBoolean("notification_vibration", true)){
				Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate for 1000 milliseconds
				vibrator.vibrate(1000);
			}
			
			mNotifyMgr.notify(5000, mNotify);
			
			break;
		
		case 1:
			
			// The running icon is also used as the large icon.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_notify_running);
			
			NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.ic_stat_notify_running).setContentTitle(head).setContentText(body).setLargeIcon(bitmap);
			
			Intent resultIntent2 = new Intent(context.getApplicationContext(), ICarDTCMainActivity.class);
			
			resultIntent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// No target extra here, so a tap just brings the main activity forward.
			PendingIntent resultPendingIntent2 = PendingIntent.getActivity(context.getApplicationContext(), 0, resultIntent2, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder2.setContentIntent(resultPendingIntent2);
						
			NotificationManager mNotifyMgr2 = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification mNotify2 = mBuilder2.build();
			// Ongoing, so it cannot be swiped away; it has no auto-cancel, light or vibration.
			mNotify2.flags = Notification.FLAG_ONGOING_EVENT;
			
			mNotifyMgr2.notify(5000, mNotify2);
			
			break;
			
		default:
			break;
			
		}
		
	}
	
	public void cancel(int status){
		((NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5000);
	}

	public static void clearStopped()
	{
		stopped = false;
		Log.d("AppStatus", "stop false");
	}
	
	public static void markStopped()
	{
		stopped = true;
		Log.d("AppStatus", "stop true!!!");
	}
	
}
