/*
 * Handles Bluetooth discovery broadcasts for the device list screen. Each found, unpaired device
 * with one of the two accepted names is appended to the new-devices list. When discovery finishes,
 * the receiver hides the progress bar, retries an empty scan once and shows the rescan controls.
 */
package se.lorbevik.icardtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {

	final DeviceListActivity activity;
	
	BluetoothDiscoveryReceiver(DeviceListActivity activity)
	{
		this.activity = activity;
	}
	
	// look for bluetooth devices
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action))
		{
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Devices that report no name are skipped, which also keeps the name comparisons below
			// from running on null.
			if (device.getName() != null)
			{
				Log.e("tmp",
						"INTERFACE_BT_NAME: "
								+ device.getName().toString());
				// If it's already paired, skip it, because it's
				// been listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED

				&& (device.getName().toString()
						.equals("Infocar Connect") || device
						.getName().toString()
						.equals("Infocar OBD")))
				{
					// Entries are stored as name, newline, address; DeviceItemClickListener later
					// takes the last 17 characters of the row text as the address.
					activity.newDevicesAdapter.add(device.getName()
							+ "\n" + device.getAddress());
				} 
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
		{
			// When discovery is finished, change the Activity title
			activity.scanProgressBar.setVisibility(View.INVISIBLE);
			activity.titleText.setText(R.string.select_device);

			if ((activity.pairedDevicesAdapter.getCount() == 0)
					&& (activity.newDevicesAdapter.getCount() == 0))
			{
				// Mode 0 marks the first pass, and it is bumped to 1 so an empty second scan does
				// not retry again. The none-found row is added in both cases.
				if(activity.mode==0)
				{
					Log.e("DeviceListActivity", "Found 0 devices, scanning one more time automatically ");
					activity.mode++;
					activity.startScan();
				}
				String noDevices = activity.getResources()
						.getText(R.string.none_found).toString();
				activity.newDevicesAdapter.add(noDevices);

			}
			//show the scan again button

			activity.findViewById(R.id.title_new_devices).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.button_scan_group)
					.setVisibility(View.VISIBLE);
		}
	}
}
