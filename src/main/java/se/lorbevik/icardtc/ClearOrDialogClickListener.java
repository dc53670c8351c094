/*
 * Routes a click by dataModel.mode. Modes 1, 3 and 6 show the paused log dialog. Modes 5, 4 and 0
 * open dialog 35 for a result with request code 4. Any other mode opens dialog 14.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * An OnClickListener that shows the paused log dialog or one of dialogs 35 and 14,
 * depending on the connection state.
 */
class ClearOrDialogClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ClearOrDialogClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    @Override
    public void onClick(View v) {
        if (activity.dataModel.mode == 1 || activity.dataModel.mode == 3 || activity.dataModel.mode == 6) {
            activity.showPausedLogDialog();
        } else if (activity.dataModel.mode == 5 || activity.dataModel.mode == 4 || activity.dataModel.mode == 0) {
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 35);
            activity.startActivityForResult(startDialogIntent, 4);
        } else {
            // Reached for every mode not matched above, negative or unknown values included; plain
            // startActivity means no result comes back for dialog 14.
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 14);
            activity.startActivity(startDialogIntent);
        }
    }
}
