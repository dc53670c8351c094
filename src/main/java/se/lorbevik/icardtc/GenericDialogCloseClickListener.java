/*
 * Click handler that just closes the generic dialog activity, leaving its result untouched.
 */
package se.lorbevik.icardtc;

import android.view.View;

class GenericDialogCloseClickListener implements View.OnClickListener {
	final GenericDialogActivity activity;
	
	GenericDialogCloseClickListener(GenericDialogActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View view)
	{
		activity.finish();
	}
}
