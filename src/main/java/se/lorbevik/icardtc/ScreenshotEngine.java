package se.lorbevik.icardtc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures a view into a JPEG under Pictures/Screenshots on external storage, then registers the
 * file with the media scanner and shows a toast.
 */
public class ScreenshotEngine {

	View rootView;
	public Uri lastSavedUri;

	public String logTargetName = "log";
	public String realtimeTargetName = "realtime";
	public String debugScreenshotTargetName = "debugscreenshot";
	
	public void captureScreenshot(View targetView, String logOrRealtime, boolean setLastSavedUri) throws FileNotFoundException
	{
		Log.d("ScreenshotEngine", "Attempt screenshot");
		// Kept in a field because showToast and scanMediaFile take their context from it, so it
		// must be set before either of them runs.
		rootView = targetView;
	
		//Create file name
		Time now = new Time (); now.setToNow (); //current time in local
		// The file name comes from the current local time, so two captures with the same timestamp
		// write to the same path.
		String timestamp = now.format3339(false); //date format for timestamp
		String screenshotDir = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots/"; 

		File mediaStorageDir = new File(screenshotDir);
		// If the directory cannot be created, nothing is captured and only the failure toast is
		// shown.
		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				Log.e("Screen", "FAILED to create save directory "); //Only used for debugging
				showToast(rootView.getContext().getString(R.string.screenshot_dir_failure));
				return;
			}
			else
			{
				Log.e("Screen", "created save directory "); //Only used for debugging	
			}
		}
	
		String path = Environment.getExternalStorageDirectory().toString() + //Determine file name
		"/Pictures/Screenshots/" + timestamp + ".jpeg";
		View view = null;				
		// logOrRealtime is matched against the three target-name fields, and the debug target
		// captures the whole window through getRootView.
		if (logOrRealtime.equals(logTargetName))
		{			
			view = rootView.findViewById(R.id.logScreenshotTargetView);
			Log.d("ScreenshotEngine", "Found target 'log'");
		}
		else if (logOrRealtime.equals(realtimeTargetName))
		{			
			view = rootView.findViewById(R.id.realtimeScreenshotTargetView);
			Log.d("ScreenshotEngine", "Found target 'realtime'");
		}
		else if (logOrRealtime.equals(debugScreenshotTargetName))
		{			
			view = rootView.getRootView();
			
			Log.d("ScreenshotEngine", "Found target 'realtime'");
		}
		else
		{
			//Debug in case we feed this log or realtime incorrectly
			Log.d("ScreenshotEngine", "Found no target...");
		}
		// The drawing cache is switched on only for this read and off again right after.
		view.setDrawingCacheEnabled(true); //Saves screen to bitmap
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);

		File imagePath = new File(path);

		FileOutputStream fos;
		try { //Fill the output stream
			fos = new FileOutputStream(imagePath);
			// JPEG quality is 90 on the 0 to 100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			Log.d("ScreenshotEngine", "Done and success!");
		} catch (FileNotFoundException e) {
			Log.d("ScreenshotEngine", "File not found");
			e.printStackTrace();
			showToast(rootView.getContext().getString(R.string.screenshot_save_failure));
			throw e;
		} catch (IOException e) {
			Log.d("ScreenshotEngine", "IOException");
			e.printStackTrace();
			showToast(rootView.getContext().getString(R.string.screenshot_save_failure));
			return;
		}
		
		// Reached only when the write above succeeded. A failed write shows the failure toast; a file
		// that can't be opened is then thrown on to the caller.
		scanMediaFile(path);
		
		showToast(rootView.getContext().getString(R.string.screenshot_saved));
		
		if (setLastSavedUri)
		{
			// Updated only on request; otherwise lastSavedUri keeps the previous capture's value.
			lastSavedUri = Uri.parse("file://" + path);
		}
		
	} //End screenshot function
	public static boolean isIcsOrLater () {
		  // True on API level 14 and above.
		  return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	} 
	//Show a toast
	public void showToast(String toastTxt)
	{
		// Needs rootView, so it works only after captureScreenshot has run once.
		Toast.makeText(rootView.getContext().getApplicationContext(),
				toastTxt, 
				Toast.LENGTH_SHORT).show();
	}
	
	//Adding file to media scanner
	public void scanMediaFile(String path)
	{
		// Asks the media scanner to index this one file so it shows up among the device's media.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		rootView.getContext().getApplicationContext().sendBroadcast(intent);
	}
	
}
