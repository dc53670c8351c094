package se.lorbevik.icardtc;

import android.widget.CompoundButton;

/**
 * Stores the checked state as the extended log setting.
 */
class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BatteryLogController settings;
    SettingCheckListener(BatteryLogController r) {
        this.settings = r;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the field is updated; nothing here saves it or reacts to the change.
        settings.extendedLog = isChecked;
    }
}
