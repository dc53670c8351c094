/*
 * OK-button handler for the custom PID result dialog: empties the response buffer and command
 * queue, clears the waiting-response flag and dismisses the progress indicator.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;
import android.util.Log;

class CustomPidDialogClickListener implements DialogInterface.OnClickListener {
	final CustomPidResultDialog parent;

	CustomPidDialogClickListener(CustomPidResultDialog parent){
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("devqueue", "custommesg");
		ICarDTCMainActivity.responseBuffer.clearQueue();
  		ICarDTCMainActivity.commandQueue.clearAll();
  		parent.activity.dataModel.waitingResponse = false;
  		parent.activity.dismissProgress();
		
	}

}
