/*
 * On click, sets result code 1006 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1006.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1006Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1006Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1006, new Intent());
		activity.finish();
		
	}

}
