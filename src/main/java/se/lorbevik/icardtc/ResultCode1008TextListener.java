/*
 * On click, returns result code 1008 with the text of the activity's inputText in the ANSWERSTRING
 * extra, then finishes. The text is empty if nothing was typed.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1008TextListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1008TextListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("se.lorbevik.icardtc.ANSWERSTRING", activity.inputText.getText().toString());
		activity.setResult(1008, resultIntent);
		activity.finish();
		
	}

}
