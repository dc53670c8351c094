/*
 * Preference click handler that opens the generic dialog as type 42 without asking for a result,
 * then returns true so the click counts as handled.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.preference.Preference;

class ScanInfoActivityPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsScreenActivity activity;
	
	ScanInfoActivityPreferenceClickListener(SettingsScreenActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent = new Intent(activity.context,
				GenericDialogActivity.class);
		intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG",
				42);
		activity.startActivity(intent);
		return true; 
	}
}
