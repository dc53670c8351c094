package se.lorbevik.icardtc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity activity;
	
	DeviceItemClickListener(DeviceListActivity activity)
	{
		this.activity = activity;
	}
	
	// return the selected device's mac address to the caller
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		// Discovery is stopped before the choice is returned, because it slows down a following
		// connection.
		activity.bluetoothAdapter.cancelDiscovery();
		String device_details = ((TextView) view).getText().toString();

		// Clicking the "none found" or "none paired" placeholder row does nothing and the list stays open.
		if (!device_details.contains(activity.getResources().getText(R.string.none_found).toString())
				&& !device_details.contains(activity.getResources().getText(R.string.none_paired).toString()))
		{
			// A row is name, newline and MAC address, and the 17 characters "AA:BB:CC:DD:EE:FF"
			// are taken from the end.
			String device_address = device_details.substring(device_details.length() - 17);

			Intent intent = new Intent();
			intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, device_address);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish(); 
		}
	}
}
