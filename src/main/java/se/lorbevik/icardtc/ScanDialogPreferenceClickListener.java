/*
 * Preference click handler that opens the generic dialog activity as type 41 for a result under
 * request code 4, and returns true to mark the click handled.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.preference.Preference;

class ScanDialogPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsScreenActivity activity;
	
	ScanDialogPreferenceClickListener(SettingsScreenActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent = new Intent(activity.context,
				GenericDialogActivity.class);
		intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG",
				41);
		activity.startActivityForResult(
				intent, 4);
		return true; 
	}
}
