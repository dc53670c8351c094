package se.lorbevik.icardtc;

import android.app.Application;
import android.util.Log;

public class AppStatusHandler extends Application{
	
	/**
	 * True after the latest markResumed call and false after the latest markPaused call, whichever
	 * activity made it.
	 */
	private static boolean resumed;
	
	public static void markResumed() {
		resumed = true;
		Log.d("AppStatus", "Resumed");
	}

	public static void markPaused() {
		resumed = false;
		Log.d("AppStatus", "Paused");
	}
}
