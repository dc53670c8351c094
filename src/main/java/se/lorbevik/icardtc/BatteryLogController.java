/*
 * Runs a timed battery log. showStartDialog builds a three-button dialog with a checkbox.
 * startLog8 or startLog16 queues a dated header, a BAT marker and the log command on the
 * MessageScheduler. startMeasurement then shows a progress dialog with a one-second countdown and
 * a timeout check. The helper listener and runnable classes receive this controller and share its
 * package-visible fields.
 */
package se.lorbevik.icardtc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class BatteryLogController {
	
	public Handler handler;
	public ProgressDialog progressDialog;
	/**
	 * Seconds shown in the countdown message; startMeasurement sets it to 8 or 16.
	 */
	byte secondsLeft = 0;
	DataModel dataModel;
	/**
	 * Delay before ModeCheckRunnable runs: 20000 ms for delay 0 and 30000 ms for delay 1. Any
	 * other delay keeps the previous value, which is 0 at first.
	 */
	private int timeoutMillis;		
	/**
	 * Read by getExtraCommand and never assigned in this class, so it stays false until other code
	 * sets it.
	 */
	boolean extendedLog;
	private MessageScheduler scheduler;
	
	public BatteryLogController(DataModel dataModel, MessageScheduler scheduler)
	{
		this.dataModel = dataModel;
		this.scheduler = scheduler;
		secondsLeft = 0;
	}
	
	public void showStartDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				dataModel.context);
		// set title
		alertDialogBuilder.setTitle(dataModel.context
				.getText(R.string.battery_log_start_question));
		alertDialogBuilder.setMessage(dataModel.context
				.getText(R.string.battery_log_start_summary));
		// set dialog message

		alertDialogBuilder.setPositiveButton(
				dataModel.context.getText(R.string.battery_log_start_8),
				new DialogOkListener(this));

		alertDialogBuilder.setNeutralButton(
				dataModel.context.getText(R.string.battery_log_start_16),
				new DialogDismissListener(this));

		alertDialogBuilder.setNegativeButton(
				dataModel.context.getString(R.string.cancel),
				new DialogNoOpClickListener(this));
		// set custom view for additional checkbox

		LinearLayout dialogView = (LinearLayout) LinearLayout.inflate(
				dataModel.context, R.layout.battery_checkbox, null);
		CheckBox check = (CheckBox) dialogView
				.findViewById(R.id.batteryCheckbox);
		check.setOnCheckedChangeListener(new SettingCheckListener(this));

		alertDialogBuilder.setView(dialogView);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	
	/**
	 * The three messages are queued in this order. startLog16 differs only in its log command and
	 * its callback.
	 */
	void startLog8() {
		String cmd = getExtraCommand();
		scheduler.scheduleWithData(ObdCommand.LOG_START, "0Battery: "
				+ ObdUtils.getFormattedDate() + "\r\n");
		scheduler.scheduleWithData(ObdCommand.LOG_START, "1BAT\r\n");
		scheduler.scheduleWithDataAndCallback(ObdCommand.BATTERY_LOG_8s, cmd,
				new ModeResetTask(this));
	}

	private String getExtraCommand() {
		// For example, extendedLog true gives ",05" as the command data and false gives an empty
		// string.
		return extendedLog ? ",05" : "";
	}

	void startLog16() {
		String cmd = getExtraCommand();
		scheduler.scheduleWithData(ObdCommand.LOG_START, "0Battery: "
				+ ObdUtils.getFormattedDate() + "\r\n");
		scheduler.scheduleWithData(ObdCommand.LOG_START, "1BAT\r\n");
		scheduler.scheduleWithDataAndCallback(ObdCommand.BATTERY_LOG_16s, cmd,
				new DelayedStepRunnable(this));
	}
	
	
	/**
	 * delay 0 gives 8 s with a 20 s timeout, and delay 1 gives 16 s with 30 s. Other values keep
	 * the earlier timings but still set mode 6 and show the dialog.
	 */
	void startMeasurement(int delay) {
		dataModel.mode = 6;
		if (delay ==0)
		{
			secondsLeft = 8;
			timeoutMillis = 20000;
		}
		if (delay ==1)
		{
			secondsLeft = 16;
			timeoutMillis = 30000;
		}
		
		String title = dataModel.context.getText(R.string.battery_log_mesure)
				 + " " + dataModel.context.getText(R.string.battery);
		
		String doneTitle =  dataModel.context.getText(R.string.battery_log_mesure)
				+ " " + dataModel.context.getText(R.string.ect);

		// The dialog is not cancelable, so the back key cannot dismiss it.
		progressDialog = ProgressDialog.show(dataModel.context, title, dataModel.context.getString(R.string.please_wait), true, false);
		progressDialog.setMessage(dataModel.context.getText(R.string.battery_log_mesure)+ " "+ secondsLeft+" "+dataModel.context.getText(R.string.battery_log_secs_left));
		handler = new Handler();
		handler.postDelayed(new ModeCheckRunnable(this), timeoutMillis);
		
		final Handler countdownHandler = new Handler();
		countdownHandler.postDelayed(new CountdownRunnable(this, title,doneTitle, countdownHandler), 1000);
	}

}
