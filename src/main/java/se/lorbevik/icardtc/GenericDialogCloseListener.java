/*
 * Click handler that closes the given dialog activity by finishing it whenever the view is
 * clicked.
 */
package se.lorbevik.icardtc;

import android.view.View;

class GenericDialogCloseListener implements View.OnClickListener {

	final GenericDialogActivity activity;
	
	GenericDialogCloseListener(GenericDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}

}
