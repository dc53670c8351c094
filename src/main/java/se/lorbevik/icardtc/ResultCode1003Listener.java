/*
 * On click, sets result code 1003 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1003.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1003Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1003Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
			

		activity.setResult(1003, new Intent());
		activity.finish();
		
	}

}
