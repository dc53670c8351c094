/*
 * On click, returns result code 1009 with the current text of the activity's inputText in the
 * se.lorbevik.icardtc.ANSWERSTRING extra, then finishes. An empty field gives an empty string.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1009TextListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1009TextListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent resultIntent = new Intent();
		// Put the string with which we complete  into "answerString" field
		resultIntent.putExtra("se.lorbevik.icardtc.ANSWERSTRING", activity.inputText.getText().toString());
		activity.setResult(1009, resultIntent);
		activity.finish();
		
	}

}
