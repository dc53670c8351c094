package se.lorbevik.icardtc;

import android.os.Handler;
import android.util.Log;

class EraseCodesRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	EraseCodesRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * A confirmed erase shows its toast and sets showDtcAfterScan before the rescan.
	 */
	public void run() {
		if (this.activity.dataModel.hasEraseConfirmation()) {
			this.activity.showToast(this.activity.getString(R.string.fault_codes_erased), 0);
			this.activity.showDtcAfterScan = true;
		}
		
		Log.e("ICAR_DTC_MAIN", "*ERASE MESSAGE SEND*");
		if (ICarDTCMainActivity.realtimeActive) {
			Log.e("nils ", "erase realtime display ");
			// With realtime running, realtime is stopped and the view returns to tab 0, and the
			// rescan starts 200 ms later.
			this.activity.stopRealtime();
			this.activity.tabHost.setCurrentTab(0);
			(new Handler()).postDelayed(new EraseCodesRetryRunnable(this), 200L);
		} else {
			Log.e("nils ", "erase NOT realtime display ");
			this.activity.scanAll(1);
		}
		
	}
}
