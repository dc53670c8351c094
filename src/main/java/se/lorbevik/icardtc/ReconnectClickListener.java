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
		// Set before any branch, so the flag is raised even when only Bluetooth enabling is
		// requested.
		activity.dataModel.reconnectRequested = true;
		//If not already enabled, request that Bluetooth is enabled
		if (!activity.bluetoothAdapter.isEnabled()) {
			activity.requestBluetoothEnable();
		} else if (activity.dataModel.connectionState != 5 && activity.dataModel.connectionState != 0) {
			Log.d("Dev","request från reconnect button");
			Intent serverIntent = new Intent(activity, DeviceListActivity.class);
			serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
			activity.startActivityForResult(serverIntent, 1);
			activity.connectTxt.setText(activity.getString(R.string.scanning_car));
			activity.connectTxt.setTextAppearance(activity.getApplicationContext(), R.style.startpage_text2);
		} else {
			Log.d("dev","...00");
			ICarDTCMainActivity.commandQueue.addCommand(ObdCommand.ECHO_ON);
			activity.updateConnectState(1);
		}
    }
}
