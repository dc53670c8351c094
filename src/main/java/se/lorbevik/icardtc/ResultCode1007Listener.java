/*
 * On click, sets result code 1007 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1007.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1007Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1007Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1007, new Intent());
		activity.finish();
		
	}

}
