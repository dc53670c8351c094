/*
 * Click handler that closes the settings screen without setting a result code of its own.
 */
package se.lorbevik.icardtc;

import android.view.View;

class SettingsFinishClickListener implements View.OnClickListener {
    final SettingsScreenActivity activity;

    SettingsFinishClickListener(SettingsScreenActivity activity)
    {
      super();
      this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }
}
