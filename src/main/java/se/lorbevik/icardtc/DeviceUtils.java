package se.lorbevik.icardtc;

import android.os.Build;

/**
 * The phone's name for the debug log.
 */
class DeviceUtils {

	static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
