/*
 * On click, returns result code 1015 with additionalStrings[0] in the ANSWERSTRING extra, then
 * finishes. A null or empty array makes the click throw.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1015TextListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1015TextListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent resultIntent = new Intent();
		
		resultIntent.putExtra("se.lorbevik.icardtc.ANSWERSTRING", activity.additionalStrings[0]);
		activity.setResult(1015, resultIntent);
		activity.finish();
		
	}

}
