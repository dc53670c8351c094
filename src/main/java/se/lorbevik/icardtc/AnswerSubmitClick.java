/*
 * On click, returns the input field's text in the ANSWERSTRING extra with result code 1026, then
 * finishes the dialog activity.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class AnswerSubmitClick implements View.OnClickListener {
	final GenericDialogActivity activity;
	
	AnswerSubmitClick (GenericDialogActivity a) {
	    super();
	    activity = a;
	}

	public void onClick(View v) {
		Intent i = new Intent();
		i.putExtra("se.lorbevik.icardtc.ANSWERSTRING", activity.inputText.getText().toString());
		activity.setResult(1026, i);
		activity.finish();
				
	}

}
