/*
 * On click, sets result code 1018 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1018.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1018Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1018Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1018, new Intent());
		activity.finish();
		
	}

}
