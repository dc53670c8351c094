package se.lorbevik.icardtc;

import android.content.DialogInterface;

/**
 * Neutral button of the battery log dialog: starts the 16 second battery log.
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
	final BatteryLogController blc;
	DialogDismissListener(BatteryLogController batteryLogC) {
		blc=batteryLogC;
	}
	public void onClick(DialogInterface dialog, int which) {
		blc.startLog16();
	}
}
