/*
 * On click, sets result code 1010 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1010.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1010Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1010Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1010, new Intent());
		activity.finish();
		
	}

}
