/*
 * On click, sets result code 1012 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1012.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1012Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1012Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.setResult(1012, new Intent());
		activity.finish();
		
	}

}
