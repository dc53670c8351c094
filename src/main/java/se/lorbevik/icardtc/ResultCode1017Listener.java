/*
 * On click, sets result code 1017 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1017.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1017Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1017Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1017, new Intent());
		activity.finish();
		
	}

}
