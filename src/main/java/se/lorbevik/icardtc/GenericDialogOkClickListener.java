/*
 * Click handler that sets result code 1001 with an empty intent, then finishes the generic dialog
 * so the starting activity receives that code.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class GenericDialogOkClickListener implements View.OnClickListener {
    final GenericDialogActivity activity;

    GenericDialogOkClickListener(GenericDialogActivity activity)
    {
      super();
      this.activity = activity;
    }

    public void onClick(View view)
    {
    	Log.d("yo", "yo");
		activity.setResult(1001,
				new Intent());
		activity.finish();
    }
}
