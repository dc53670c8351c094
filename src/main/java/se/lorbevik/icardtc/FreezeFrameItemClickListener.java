/*
 * Handles a tap on a row of the fault-code list. It writes the freeze-frame code, the stored-code
 * count and the position to both logcat and the log file, then opens the freeze frame for that row
 * only when the checks below pass. Both log lines call freezeDtc.length(), so freezeDtc must be
 * non-null before any check runs.
 */
package se.lorbevik.icardtc;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class FreezeFrameItemClickListener implements AdapterView.OnItemClickListener {
	final ICarDTCMainActivity activity;
	
	FreezeFrameItemClickListener(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("ICAR_DTC_MAIN",
			  "freezeFrame itemClick: " + this.activity.dataModel.freezeDtc
			  + ", " + this.activity.dataModel.storedDtcs.size() + ", "
			  + position + " , "
			  + this.activity.dataModel.freezeDtc.length());
		ICarDTCMainActivity.logToFile("freezeFrame itemClick: " + this.activity.dataModel.freezeDtc
		+ ", " + this.activity.dataModel.storedDtcs.size() + ", " + position + " , " + this.activity.dataModel.freezeDtc.length());
		// Opens only for a non-empty code other than "P0000", a position no greater than
		// storedDtcs.size(), and a row title containing that code.
		if (!this.activity.dataModel.freezeDtc.equals("P0000") && this.activity.dataModel.storedDtcs.size() >= position && this.activity.dataModel.freezeDtc.length() > 0) {
			// The item is cast to ReadinessItem. With 2 stored codes, positions 0 to 2 pass the
			// size check. A freezeDtc of "P0171" then opens a row titled "P0171 Lean" but not one
			// titled "P0300 Misfire".
			String title = ((ReadinessItem)this.activity.dtcAdapter.getItem(position)).title;
			if (title.contains(this.activity.dataModel.freezeDtc)) {
				this.activity.showFreezeFrame(position);
			}
		}
	}
}
