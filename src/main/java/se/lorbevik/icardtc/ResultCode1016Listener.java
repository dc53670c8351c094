/*
 * On click, sets result code 1016 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1016.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1016Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1016Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		
		activity.setResult(1016, new Intent());
		activity.finish();
		
	}

}
