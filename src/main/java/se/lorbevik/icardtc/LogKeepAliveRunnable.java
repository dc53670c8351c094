package se.lorbevik.icardtc;

import android.os.Handler;

class LogKeepAliveRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final Handler handler;

	LogKeepAliveRunnable(ICarDTCMainActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void run() {
		// One-shot: while mode is 1 or 3, a LOG_CLOSE request is scheduled 6 s later.
		if (this.activity.dataModel.mode == 1
			|| this.activity.dataModel.mode == 3) {
			this.handler.postDelayed(new LogCloseRequestRunnable(this),
									 6000L);
		}
	}
}
