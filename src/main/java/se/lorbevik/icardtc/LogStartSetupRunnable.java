package se.lorbevik.icardtc;

import android.util.Log;

class LogStartSetupRunnable implements Runnable {
	final ICarDTCMainActivity activity;

	LogStartSetupRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Pending work on both handlers, including ResendAtls9Runnable, is cancelled before
		// logging begins.
		if (this.activity.logWaitHandler != null) {
			this.activity.logWaitHandler.removeCallbacksAndMessages(null);
			this.activity.logWaitHandler = null;
		}

		if (this.activity.logStartHandler != null) {
			this.activity.logStartHandler.removeCallbacksAndMessages(null);
			this.activity.logStartHandler = null;
		}

		Log.d("kalle", "logstart9");
		// 0 is View.VISIBLE and 8 is View.GONE, so only the active-log layout stays shown.
		this.activity.logActiveLayout.setVisibility(0);
		this.activity.logIdleLayout.setVisibility(8);
		this.activity.logListLayout.setVisibility(8);
		this.activity.logSettingsButton.setVisibility(8);
		this.activity.logButton.setText(R.string.log_stop_log);
		this.activity.logButton.setBackgroundResource(R.drawable.btn_red);
		// The realtime and keep-alive tasks keep running only while logState is 1 or 3.
		this.activity.dataModel.logState = 1;
		MessageHandler.setQueueActive(false);
		Log.d("kallequeue", "logpart2");
		ICarDTCMainActivity.responseBuffer.clearQueue();
		this.activity.setScreenMode(3);
		// The buffer is emptied before ATP1 is queued, so no earlier text sits ahead of its reply.
		ICarDTCMainActivity.responseBuffer.responseBuffer
			.setLength(
				0);
		ICarDTCMainActivity.commandQueue.send(
			ObdCommand.ATP1,
			new Atp1CheckRunnable(this));
		this.activity.clearLists();
		ICarDTCMainActivity.realtimeAdapter.parameters =
					this.activity.dataModel.getRealtimeParameters(
						true);
		Log.e("ICAR_DTC_MAIN", "logStart: realtimeParameters"
							   + ICarDTCMainActivity.realtimeAdapter.parameters
									.size()
							   + " sel ext:"
							   + this.activity.dataModel.selectedExtras.size());
		this.activity.dataModel.prepareLogging();
		this.activity.dismissProgress();
		this.activity.startLogSession2();
	}
}
