/*
 * On click, returns result code 1014 with activity.additionalStrings[0] in the ANSWERSTRING extra,
 * then finishes. The array must be non-null and non-empty, or the click throws.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1014TextListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1014TextListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent resultIntent = new Intent();
		// Put the string with which we complete  into "answerString" field
		resultIntent.putExtra("se.lorbevik.icardtc.ANSWERSTRING", activity.additionalStrings[0]);
		activity.setResult(1014, resultIntent);
		activity.finish();
		
	}

}
