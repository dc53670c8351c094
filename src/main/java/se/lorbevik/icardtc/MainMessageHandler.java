package se.lorbevik.icardtc;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The main activity's handler, also DataModel's. It takes the Bluetooth link's messages
 * (BluetoothCommService.MESSAGE_*) and DataModel's alerts (message 5) to the screen.
 */
class MainMessageHandler extends Handler {

	final ICarDTCMainActivity activity;

	MainMessageHandler(ICarDTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		DataModel model = activity.dataModel;
		Bundle b = msg.getData();
		switch (msg.what) {
		case BluetoothCommService.MESSAGE_STATE_CHANGE:
			if (msg.arg1 == 2) {
				activity.updateStatusDisplay(1);
			} else if (msg.arg1 == 3) {
				// The status check is the first step of every connection; the timeout loop runs
				// while the link stays up.
				model.mode = 0;
				model.connected = true;
				model.connectionLost = false;
				activity.updateStatusDisplay(3);
				activity.scheduleDelayedTask();
				activity.sendStatusCheck(0);
			}
			break;
		case BluetoothCommService.MESSAGE_DEVICE_NAME:
			model.deviceName = b.getString(BluetoothCommService.DEVICE_NAME);
			model.deviceAddress = b.getString(BluetoothCommService.DEVICE_ADDRESS);
			ICarDTCMainActivity.logToFile("Connected to " + model.deviceName + " " + model.deviceAddress);
			break;
		case BluetoothCommService.MESSAGE_CONNECTION_FAILED:
		case BluetoothCommService.MESSAGE_CONNECTION_LOST:
			boolean lost = msg.what == BluetoothCommService.MESSAGE_CONNECTION_LOST;
			ICarDTCMainActivity.logToFile(lost ? "Connection lost" : "Connection failed");
			model.connected = false;
			model.connectionLost = lost;
			model.mode = 2;
			activity.stopRealtime();
			activity.updateStatusDisplay(0);
			activity.showConnectError(activity.getString(lost ? R.string.connection_lost_no_data : R.string.unable_to_connect));
			activity.connectButton.setEnabled(true);
			activity.startProgressBar.setVisibility(View.GONE);
			// A lost link is brought back by the disconnect countdown's reconnect.
			if (lost) {
				activity.reconnectRequested = true;
				activity.startDisconnectTimer();
			}
			break;
		case 5:
			onAlert(model, b.getInt("se.lorbevik.icardtc.ALERTMESSAGE"), b.getString("se.lorbevik.icardtc.FAILEDQUESTION"));
			break;
		default:
			break;
		}
	}

	private void onAlert(DataModel model, int alert, String failedQuestion) {
		ICarDTCMainActivity.logToFile("Alert " + alert + (failedQuestion != null ? " " + failedQuestion : ""));
		switch (alert) {
		case 2: // UNABLE or ERROR in a reply
			activity.showToast(activity.getString(R.string.unable_to_connect), 0);
			break;
		case 3: // ATRV below 8 V
			activity.showToast(activity.getString(R.string.battery) + " < 8V", 1);
			break;
		case 7: // New DTCs stored; a scan shows them when it ends, a log at once, marked red
			if (model.mode == 1 || model.mode == 3) {
				if (ICarDTCMainActivity.dataLogView != null) {
					ICarDTCMainActivity.dataLogView.addMarker(1);
				}
				activity.updateStatusDisplay(model.mode == 1 ? 4 : 5);
			}
			break;
		case 8: // Many empty replies in a row
		case 13: // No data
		case 19: // Invalid data
			if (ICarDTCMainActivity.realtimeActive) {
				activity.startNoDataTimer();
				activity.startDisconnectTimer();
			}
			break;
		case 9: // A click in the PID list
			if (activity.dialogCountTxt != null) {
				activity.dialogCountTxt.setText((model.extraSensors.size() + model.pidNumbers.size()) + " / 5");
			}
			break;
		case 10: // A PID picked to be sent as is
			activity.sendCustomPid();
			break;
		case 11: // Log paused
			activity.updateStatusDisplay(5);
			activity.logProgressTxt.setText(activity.getString(R.string.log_paused_waiting));
			activity.logPauseIcon.setVisibility(View.VISIBLE);
			activity.logProgressTxt.setTextColor(Color.parseColor("#CCCCCC"));
			break;
		case 12: // Log running
			activity.updateStatusDisplay(4);
			activity.logProgressTxt.setText(activity.getString(R.string.log_progress));
			activity.logPauseIcon.setVisibility(View.GONE);
			activity.logProgressTxt.setTextColor(Color.parseColor("#E8DC05"));
			break;
		case 14: // Battery log done: its log is fetched
		case 15: // Battery log timed out
			if (activity.reconnectSequence != null && activity.reconnectSequence.progressDialog != null) {
				activity.reconnectSequence.progressDialog.dismiss();
			}
			if (alert == 14) {
				activity.fetchLogInfo();
			} else {
				model.mode = 0;
				activity.showBatteryLogFailed();
			}
			break;
		case 16: // ATLC from the interface
			activity.onLogClosed();
			break;
		case 18: // STOPPED: the log on the interface has ended
			if (model.mode == 1 || model.mode == 3) {
				activity.onLogClosed();
			}
			break;
		case 20: // Log marker placed
			if (ICarDTCMainActivity.dataLogView != null) {
				ICarDTCMainActivity.dataLogView.addMarker(0);
			}
			break;
		case 21: // Clock written, the status check's last step: the car is scanned if the connect
			// button, a reconnect or a scan asked for it, else the interface alone is shown. The last
			// scan's data goes before the car is read.
			if (model.scanRequested || model.connectRequested || activity.reconnectRequested) {
				model.connectRequested = false;
				activity.reconnectRequested = false;
				model.reset();
				activity.requestPid0101(false);
			} else {
				if (activity.connectScreenLayout.getVisibility() == View.VISIBLE) {
					activity.setPage(1);
				}
				activity.updateAllViews();
				if (activity.getLogRequested) {
					activity.getLogRequested = false;
					activity.fetchLogInfo();
				}
			}
			break;
		case 24: // ATSC from the interface: its status is read again
			activity.finishScanAll();
			break;
		default:
			break;
		}
	}
}
