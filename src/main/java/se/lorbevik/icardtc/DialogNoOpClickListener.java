/*
 * Dialog button listener with an empty body, so pressing an AlertDialog button just lets the
 * dialog close by itself; it holds its BatteryLogController.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    final BatteryLogController owner;

    DialogNoOpClickListener(BatteryLogController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally empty.
    }
}
