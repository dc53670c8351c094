/*
 * Click handler that restarts Bluetooth discovery and hides the rescan button group until the
 * discovery receiver shows it again when scanning finishes.
 */
package se.lorbevik.icardtc;

import android.view.View;

class RescanClickListener implements View.OnClickListener {

	final DeviceListActivity activity;
	
	RescanClickListener(DeviceListActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		activity.startScan();
		activity.findViewById(R.id.button_scan_group)
				.setVisibility(View.GONE);
	}
}
