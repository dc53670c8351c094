/*
 * Handles the connect button on the first screen. It marks a connect as requested and then either
 * asks for Bluetooth to be enabled or opens DeviceListActivity for a result with request code 1.
 * In both branches it disables the button and shows its pressed image, so it can't be tapped again
 * while the request is in progress.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * First screen connect.
 */
class ConnectButtonClickListener implements View.OnClickListener {
    final ICarDTCMainActivity activity;

    ConnectButtonClickListener(ICarDTCMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clears any pending log retry before a fresh connect starts.
        ICarDTCMainActivity.logRetryPending = false;
        // With Bluetooth off, only enabling is requested here; its result opens the device list,
        // and connectRequested has that connect read the car as well.
        if(!activity.mBluetoothAdapter.isEnabled()){//Bt not enabled
            ICarDTCMainActivity.logToFile("btnConnect onClick: Bluetooth not enabled, start enable dialog");
            activity.dataModel.connectRequested = true;
            activity.requestBluetoothEnable();
            activity.connectButton.setEnabled(false);
            activity.connectButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_scan_pressed));
        }else{//Bt enabled
            ICarDTCMainActivity.logToFile("btnConnect onClick: Bluetooth enabled, start deviceListActivity");
            Log.d("Dev", "request från connect button på Connect screen");
            activity.dataModel.connectRequested = true;
            Intent serverIntent = new Intent(activity, DeviceListActivity.class);
            serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
            // Request code 1 tags the device list's answer when it comes back to the activity's
            // onActivityResult.
            activity.startActivityForResult(serverIntent, 1);
            // Only this branch switches the status text to the scanning message.
            activity.connectTxt.setText(activity.getString(R.string.scanning_car));
            activity.connectTxt.setTextAppearance(activity.getApplicationContext(), R.style.startpage_text2);
            activity.connectButton.setEnabled(false);
            activity.connectButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_scan_pressed));
        }
    }
}
