/*
 * Forwards every broadcast it receives to the owning dialog activity's handleBroadcast after
 * logging a debug line, and keeps no state of its own.
 */
package se.lorbevik.icardtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ActivityResultReceiver extends BroadcastReceiver {
	final GenericDialogActivity activity;
	
	ActivityResultReceiver(GenericDialogActivity passedActivity) {
		super();
		activity = passedActivity;
	}
			
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("onReceive", "ooooooo");
	    activity.handleBroadcast(intent);
	}

}
