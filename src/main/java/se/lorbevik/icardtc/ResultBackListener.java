/*
 * On click, sets result code 1000 with an empty Intent and then finishes the
 * GenericDialogActivity, so the caller receives 1000.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ResultBackListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultBackListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		
		activity.setResult(1000, new Intent());
		activity.finish();
		
	}

}
