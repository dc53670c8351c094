package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * Returns code 1000, the same code shared by many other dismiss buttons.
 */
class ResultRestartListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	ResultRestartListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Note that you use the Intent to carry the result
		
		activity.setResult(1000, new Intent());
		activity.finish();
		
	}

}
