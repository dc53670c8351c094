/*
 * Each click starts GenericDialogActivity with TYPEOFDIALOG 36 through startActivityForResult and
 * request code 4, the code shared with the other listeners that expect a dialog result.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * An OnClickListener that launches dialog 36.
 */
class LaunchDialog36ClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    LaunchDialog36ClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
        Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
        startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 36);
        activity.startActivityForResult(startDialogIntent, 4);
    }
}
