/*
 * Opens SettingsScreenActivity with request code 3 after calling updateConnectedPref(true) and
 * setting the logging preference from dataModel.mode. It stores true only in modes 1, 3 and 6, so
 * mode 0 or 2 stores false.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

/**
 * Opens the settings screen.
 */
class SettingsOpenClickListener implements View.OnClickListener {
    final ICarDTCMainActivity activity;
    SettingsOpenClickListener(ICarDTCMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent openSettings = new Intent(activity.dataModel.context, SettingsScreenActivity.class);
        activity.updateConnectedPref(true);
        if(activity.dataModel.mode == 1 || activity.dataModel.mode == 6 || activity.dataModel.mode == 3){
            Log.d("Dev", "logging set to true");
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean("logging", true);
            // commit is synchronous, so the value is saved before the settings screen is launched.
            editor.commit();
        }else{
            Log.d("Dev", "logging set to false");
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean("logging", false);
            editor.commit();
        }

        activity.startActivityForResult(openSettings, 3);
    }
}
