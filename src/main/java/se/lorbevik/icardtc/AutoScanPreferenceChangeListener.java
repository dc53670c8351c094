/*
 * Intercepts a change to the auto-scan checkbox and, instead of applying it, opens the generic
 * dialog activity as type 39 for a result under request code 4. The dialog message depends on the
 * checkbox's current state.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.preference.Preference;

class AutoScanPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	
	final SettingsScreenActivity activity;
	
	AutoScanPreferenceChangeListener(SettingsScreenActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		Intent intent = new Intent(activity.context,
				GenericDialogActivity.class);
		intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG",
				39);
		// The checkbox still holds its old value here, so an unchecked box selects the message for
		// turning auto-scan on.
		if (!activity.autoScanPreference.isChecked())
		{
			intent.putExtra(
					"se.lorbevik.icardtc.ADDITIONALSTRINGS",
					new String[] { activity
							.getString(R.string.settings_autoscan_dialog_message_if_on) });
		}
		else
		{
			intent.putExtra(
					"se.lorbevik.icardtc.ADDITIONALSTRINGS",
					new String[] { activity
							.getString(R.string.settings_autoscan_dialog_message_if_off) });
		}
		activity.startActivityForResult(
				intent, 4);
		
		// Returning false rejects the change, so the checkbox keeps its old state when this
		// handler returns.
		return false;
	}
}
