/*
 * Preference click handler that opens the generic dialog as type 40 for a result under request
 * code 4; it returns false, leaving the click unconsumed.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.preference.Preference;

class SettingsInfoDialogPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsScreenActivity activity;

	SettingsInfoDialogPreferenceClickListener(SettingsScreenActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference) {

		Intent intent = new Intent(activity.context,
				GenericDialogActivity.class);
		intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG",
				40);
		activity.startActivityForResult(
				intent, 4);
		
		return false;
	}
}
