/*
 * Preference click handler that sets result code 2207 with an empty intent and finishes the
 * settings screen; returning false leaves the click unconsumed.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.preference.Preference;

class SettingsBackPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsScreenActivity activity;
	
	SettingsBackPreferenceClickListener(SettingsScreenActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		activity.setResult(2207, new Intent());
		activity.finish();
		return false;
	}
}
