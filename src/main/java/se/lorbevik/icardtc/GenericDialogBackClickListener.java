/*
 * Click handler that only finishes the generic dialog activity, setting no result code of its own.
 */
package se.lorbevik.icardtc;

import android.view.View;

class GenericDialogBackClickListener implements View.OnClickListener {
    final GenericDialogActivity activity;

    GenericDialogBackClickListener(GenericDialogActivity activity)
    {
      super();
      this.activity = activity;
    }

    public void onClick(View view)
    {
    	activity.finish();
    }
}
