/*
 * Click listener that simply finishes the GenericDialogActivity and sets no result code of its
 * own.
 */
package se.lorbevik.icardtc;

import android.view.View;

class FinishLaterListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	FinishLaterListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
		
	}

}
