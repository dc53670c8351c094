/*
 * Handles a click with the PID list dialog. With no PIDs and no extra sensors selected, it shows
 * dialog type 30, reloads the saved PIDs and reopens the list with the settings captured at
 * construction. Otherwise it saves the selection, restarts the realtime thread and waits for
 * MessageHandler to report the queue active. It then starts realtime display for mode 1 or a log
 * session for mode 2, and dismisses the dialog.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ScanButtonClickListener implements View.OnClickListener {
	final ICarDTCMainActivity activity;
	private final boolean realtimeWanted;
	private final int mode;
	private final boolean showOnlySelected;
	private final boolean selectable;
	private final boolean consumptionEnabled;

	ScanButtonClickListener(ICarDTCMainActivity activity, boolean realtimeWanted, int mode,
							boolean showOnlySelected, boolean selectable, boolean consumptionEnabled) {
		this.activity = activity;
		this.realtimeWanted = realtimeWanted;
		this.mode = mode;
		this.showOnlySelected = showOnlySelected;
		this.selectable = selectable;
		this.consumptionEnabled = consumptionEnabled;
	}

	public void onClick(View view) {
		if (this.activity.dataModel.pidNumbers.size() == 0
			&& this.activity.dataModel.extraSensors.size() == 0) {
			Intent intent = new Intent(this.activity.dataModel.context, GenericDialogActivity.class);
			intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 30);
			this.activity.startActivityForResult(intent, 4);
			this.activity.pidListDialog.cancel();
			this.activity.loadSavedPids();
			this.activity.showPidListDialog(this.realtimeWanted,
											this.mode,
											this.showOnlySelected,
											this.selectable,
											this.consumptionEnabled);
		} else {
			// Realtime is stopped before the PIDs are saved and the thread is restarted with
			// argument true.
			this.activity.stopRealtime();
			this.activity.savePids();
			this.activity.startRealtimeThread(true);
			ICarDTCMainActivity.realtimeView.chartHelper.reset();
			ICarDTCMainActivity.pidDialogOpen = false;

			// Busy-wait until the command queue reports it is active
			while (true) {
				if (MessageHandler.isQueueActive()) {
					if (this.mode == 1) {
						try {
							// Mode 1 waits a further 500 ms before startRealtime().
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						this.activity.startRealtime();
					} else if (this.mode == 2) {
						this.activity.startLogSession();
						if (ICarDTCMainActivity.progressShowing) {
							this.activity.dismissProgress();
						}
					}

					this.activity.pidListDialog.dismiss();
					break;
				}
			}
		}

	}
}
