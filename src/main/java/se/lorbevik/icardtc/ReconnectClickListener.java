/*
 * Sets reconnectRequested, then branches. With Bluetooth off it asks for Bluetooth to be enabled.
 * In modes other than 5 or 0 it opens device selection for result code 1 and shows the scanning
 * text. In modes 5 and 0 it queues ECHO_ON and sets status 1.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Click listener for the reconnect button.
 */
class ReconnectClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ReconnectClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
		// Set before the Bluetooth check, so it is already true when the enable request is shown.
		activity.reconnectRequested = true;
		//If not already enabled, request that Bluetooth is enabled
		if (!activity.mBluetoothAdapter.isEnabled()) {
			activity.requestBluetoothEnable();
		} else if (activity.dataModel.mode != 5 && activity.dataModel.mode != 0) {
			Log.d("Dev","request från reconnect button");
			Intent serverIntent = new Intent(activity, DeviceListActivity.class);
			serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
			activity.startActivityForResult(serverIntent, 1);
			activity.connectTxt.setText(activity.getString(R.string.scanning_car));
			activity.connectTxt.setTextAppearance(activity.getApplicationContext(), R.style.startpage_text2);
		} else {
			Log.d("dev","...00");
			ICarDTCMainActivity.commandQueue.schedule(ObdCommand.ECHO_ON);
			activity.updateStatusDisplay(1);
		}
    }
}
