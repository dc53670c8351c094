/*
 * Click listener that simply finishes the GenericDialogActivity and sets no result code of its
 * own.
 */
package se.lorbevik.icardtc;

import android.view.View;

class DismissDialogListener implements View.OnClickListener
{
	final GenericDialogActivity activity;
	DismissDialogListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
		
	}
}
