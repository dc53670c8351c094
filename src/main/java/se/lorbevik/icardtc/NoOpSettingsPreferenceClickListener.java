/*
 * Preference click handler with no action; its false return leaves the click unconsumed, letting
 * the preference's own default handling proceed.
 */
package se.lorbevik.icardtc;

import android.preference.Preference;

class NoOpSettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsScreenActivity activity;
	NoOpSettingsPreferenceClickListener(SettingsScreenActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		return false;
	}
}
