package se.lorbevik.icardtc;

import android.widget.CompoundButton;

/**
 * Stores the checked state as the extended log setting.
 */
class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BatteryLogController controller;
    SettingCheckListener(BatteryLogController controller) {
        this.controller = controller;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the field is updated; nothing here saves it or reacts to the change.
        controller.extendedLog = isChecked;
    }
}
