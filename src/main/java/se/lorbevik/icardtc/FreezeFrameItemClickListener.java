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
			  "freezeFrame itemClick: " + this.activity.dataModel.freezeFrameCode
			  + ", " + this.activity.dataModel.dtcList.size() + ", "
			  + position + " , "
			  + this.activity.dataModel.freezeFrameCode.length());
		ICarDTCMainActivity.logToFile("freezeFrame itemClick: " + this.activity.dataModel.freezeFrameCode
		+ ", " + this.activity.dataModel.dtcList.size() + ", " + position + " , " + this.activity.dataModel.freezeFrameCode.length());
		// Opens only for a non-empty code other than "P0000", a position no greater than
		// dtcList.size(), and a row title containing that code.
		if (!this.activity.dataModel.freezeFrameCode.equals("P0000") && this.activity.dataModel.dtcList.size() >= position && this.activity.dataModel.freezeFrameCode.length() > 0) {
			String title = ((ReadinessItem)this.activity.dtcAdapter.getItem(position)).title;
			if (title.contains(this.activity.dataModel.freezeFrameCode)) {
				this.activity.showFreezeFrame(position);
			}
		}
	}
}
