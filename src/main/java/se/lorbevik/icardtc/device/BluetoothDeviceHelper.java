package se.lorbevik.icardtc.device;

import se.lorbevik.icardtc.ICarDTCMainActivity;

/**
 * The main activity's Bluetooth device helper. The activity only constructs it, so it only holds
 * the activity.
 */
public class BluetoothDeviceHelper {

	final ICarDTCMainActivity activity;

	public BluetoothDeviceHelper(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
}
