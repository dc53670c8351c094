/*
 * Application entry point that sets up ACRA crash reporting with a custom report sender and starts
 * the communication service when the process starts. Activities call the static markResumed and
 * markPaused from onResume and onPause.
 */
package se.lorbevik.icardtc;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import se.lorbevik.icardtc.services.CommunicationService;

@ReportsCrashes(formKey = "")
public class AppStatusHandler extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		// ACRA.init runs first so that the error reporter exists when the custom sender is set on
		// it.
		ACRA.getErrorReporter().setReportSender(new CrashReportSender());
		startService(new Intent(this, CommunicationService.class));
	}
	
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
