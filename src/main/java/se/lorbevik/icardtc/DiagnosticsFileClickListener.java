package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * An OnClickListener that starts creating a diagnostics file when storage
 * is available and has enough free space.
 */
class DiagnosticsFileClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    DiagnosticsFileClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v)  {
        // When isStorageAvailable returns false, no dialog is shown here.
        if (activity.isStorageAvailable(false)) {
            // 1048576 bytes is 1 MiB (1024 × 1024); with that much free, dialog 26 opens with
            // request code 4, otherwise dialog 8 without a result.
            if (activity.hasFreeSpace(1048576L,
                    "creating a diagnostics file")) {
                Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
                startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 26);
                activity.startActivityForResult(startDialogIntent, 4);
            } else {
                //dialog 8 - not enough space
                Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
                startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 8);
                activity.startActivity(startDialogIntent);

            }
        }
    }
}
