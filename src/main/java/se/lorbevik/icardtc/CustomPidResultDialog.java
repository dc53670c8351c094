/*
 * Runnable that reads the response to one OBD command from the data model and shows it in an alert
 * whose OK button runs CustomPidDialogClickListener.
 */
package se.lorbevik.icardtc;

import android.app.AlertDialog;
import android.util.Log;

class CustomPidResultDialog implements Runnable {
	
	private final ObdCommand command;
	final ICarDTCMainActivity activity;
	
	CustomPidResultDialog(ICarDTCMainActivity activity, ObdCommand cmd){
		this.activity = activity;
		command = cmd;
	}

	public void run() {
  		
  		String custResult = activity.dataModel.getResponse(command);
			Log.e("ICAR_DTC_MAIN", "result from customPid: "+custResult);
			
		  		// A blank or whitespace-only answer is shown as NO DATA.
		  		if(custResult.trim().length() == 0){custResult = "NO DATA";}
		  		AlertDialog.Builder builder = new AlertDialog.Builder(activity.dataModel.context);
		  		builder.setMessage(custResult);
		  		builder.setTitle("Svar från bil:").setPositiveButton(
						R.string.ok,new CustomPidDialogClickListener(this));
		  		
		  		activity.customDialog = builder.create();

		  		activity.customDialog.show();
		  		Log.d("devqueue", "custommsg on create");
		  		// The buffer and queue are emptied here when the dialog is shown, and again when
		  		// OK is pressed.
		  		ICarDTCMainActivity.responseBuffer.clearQueue();
		  		ICarDTCMainActivity.commandQueue.clearAll();
	}

}
