/*
 * Click handler that sets result code 1000 with an empty intent before finishing, so the caller
 * receives it.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class OkResultDismissClick implements View.OnClickListener {
	final GenericDialogActivity activity;
	
	OkResultDismissClick(GenericDialogActivity a) {
		super();
		activity = a;
	}

	public void onClick(View v) {
		activity.setResult(1000, new Intent());
		activity.finish();
		
	}

}
