/*
 * On click, sets result code 1005 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1005.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1005Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1005Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1005, new Intent());
		activity.finish();
		
	}

}
