/*
 * On click, sets result code 1019 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1019.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultCode1019Listener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultCode1019Listener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.setResult(1019, new Intent());
		activity.finish();
		
	}

}
