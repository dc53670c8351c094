/*
 * On click, writes a debug log line, then sets result code 1000 with an empty Intent before it
 * finishes the GenericDialogActivity.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class LogNeinResultListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	LogNeinResultListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Log.d("nein","nein");
		Intent resultIntent = new Intent();

		activity.setResult(1000, resultIntent);
		activity.finish();
		
	}

}
