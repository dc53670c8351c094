/*
 * On click, sets result code 1004 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1004.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1004Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1004Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1004, new Intent());
		activity.finish();
		
	}

}
