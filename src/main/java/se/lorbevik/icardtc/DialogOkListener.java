/*
 * Dialog click handler that calls startLog8 on the stored controller, whatever button index it is
 * passed.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
	final BatteryLogController blc;
	DialogOkListener(BatteryLogController batteryLogC) {
		blc=batteryLogC;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		blc.startLog8();
	}
}
