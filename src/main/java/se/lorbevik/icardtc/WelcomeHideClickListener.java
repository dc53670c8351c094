/*
 * Click handler that resets the welcome page index to 0, saves the never-show checkbox state as
 * the hide_welcome_screen preference, and closes the welcome screen.
 */
package se.lorbevik.icardtc;

import android.content.SharedPreferences;
import android.view.View;

class WelcomeHideClickListener implements View.OnClickListener {

	final WelcomeDialogActivity activity;

	WelcomeHideClickListener(WelcomeDialogActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.currentPage = 0;
		// Both branches write the checked state; commit saves it synchronously before the activity
		// finishes.
		if (activity.neverShowCheckBox.isChecked())
		{
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putBoolean("hide_welcome_screen",true);
			editor.commit();
			activity.finish();
		}
		if (!activity.neverShowCheckBox.isChecked())
		{
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putBoolean("hide_welcome_screen",false);
			editor.commit();
			activity.finish();
		}
	}
}
