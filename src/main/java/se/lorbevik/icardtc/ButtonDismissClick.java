/*
 * Click handler that only finishes the given dialog activity; it sets no result code of its own.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ButtonDismissClick implements View.OnClickListener {
	final GenericDialogActivity activity;
				
	ButtonDismissClick(GenericDialogActivity a) {
		super();
		activity = a;
	}

	public void onClick(View v) {
		activity.finish();
		
	}

}
