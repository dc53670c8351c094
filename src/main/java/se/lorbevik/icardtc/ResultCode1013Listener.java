/*
 * On click, sets result code 1013 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1013.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1013Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1013Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1013, new Intent());
		activity.finish();
		
	}

}
