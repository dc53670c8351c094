/*
 * Puts the screen and the data model into active logging. It first cancels both pending log-start
 * handlers, then shows the in-progress layout with a red stop button and sets mode 1. It pauses
 * the message queue and clears the response buffer. It queues ATP1 with Atp1CheckRunnable so a "?"
 * reply is resent. Finally it rebuilds the gauge items and validation arrays before setting up the
 * log panel.
 */
package se.lorbevik.icardtc;

import android.util.Log;
import android.view.View;

class LogStartSetupRunnable implements Runnable {
	final ICarDTCMainActivity activity;

	LogStartSetupRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Removing every callback stops the pending start timeout. On logStartDelayHandler it also
		// stops the ResendAtls9Runnable loop.
		if (this.activity.logStartTimeoutHandler != null) {
			this.activity.logStartTimeoutHandler.removeCallbacksAndMessages(null);
			this.activity.logStartTimeoutHandler = null;
		}

		if (this.activity.logStartDelayHandler != null) {
			this.activity.logStartDelayHandler.removeCallbacksAndMessages(null);
			this.activity.logStartDelayHandler = null;
		}

		Log.d("kalle", "logstart9");
		// Only the active-log layout stays shown.
		this.activity.logInProgressLayout.setVisibility(View.VISIBLE);
		this.activity.savedLogTxt.setVisibility(View.GONE);
		this.activity.logScrollView.setVisibility(View.GONE);
		this.activity.logGetButton.setVisibility(View.GONE);
		this.activity.logButton.setText(R.string.log_stop_log);
		this.activity.logButton.setBackgroundResource(R.drawable.btn_red);
		// The realtime and keep-alive tasks keep running only while mode is 1 or 3.
		this.activity.dataModel.mode = 1;
		// The queue is marked inactive before the buffer is emptied and the interface state
		// changes.
		MessageHandler.setQueueActive(false);
		Log.d("kallequeue", "logpart2");
		ICarDTCMainActivity.responseBuffer.clearQueue();
		this.activity.setInterfaceState(3);
		ICarDTCMainActivity.responseBuffer.received
			.setLength(
				0);
		// ATP1 is queued after the response text is cleared, so the check reads a fresh reply.
		ICarDTCMainActivity.commandQueue.scheduleWithCallback(
			ObdCommand.ATP1,
			new Atp1CheckRunnable(this));
		this.activity.clearLists();
		ICarDTCMainActivity.realtimeView.items =
					this.activity.dataModel.getGaugeItems(
						true);
		Log.e("ICAR_DTC_MAIN", "logStart: realtimeParameters"
							   + ICarDTCMainActivity.realtimeView.items
									.size()
							   + " sel ext:"
							   + this.activity.dataModel.extraSensors.size());
		// Validation arrays are rebuilt after the gauge items, so their sizes follow the new
		// selection.
		this.activity.dataModel.createValidationArrays();
		this.activity.dismissProgress();
		this.activity.setupLogPanel();
	}
}
