/*
 * Click handler that returns result code 1002, with an empty intent, to the activity that started
 * the generic dialog, then closes it.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class GenericDialogResult1002ClickListener implements View.OnClickListener {

	final GenericDialogActivity activity;
	
	GenericDialogResult1002ClickListener(GenericDialogActivity activity)
	{
		this.activity= activity;
	}
	
	public void onClick(View view)
	{
		activity.setResult(1002, new Intent());
		activity.finish();
	}
}
