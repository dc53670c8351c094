/*
 * Preference click handler that does nothing and returns false, so the click is not consumed and
 * default preference handling still runs.
 */
package se.lorbevik.icardtc;

import android.preference.Preference;

class NoOpPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsScreenActivity activity;
	NoOpPreferenceClickListener(SettingsScreenActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		return false;
	}
}
