/*
 * Click handler that reports result code 1021 with an empty intent to the caller, then finishes
 * the activity.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class SetResult1021Click implements View.OnClickListener {
	final GenericDialogActivity activity;
	
	SetResult1021Click (GenericDialogActivity passedActivity) {
		activity = passedActivity;
	}

	public void onClick(View v) {
		activity.setResult(1021, new Intent());
		activity.finish();
				
	}

}
