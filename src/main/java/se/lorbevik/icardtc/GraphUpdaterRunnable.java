/*
 * Self-reposting UI task that refreshes the realtime readings and graphs. Each run updates the
 * data model's graphs and fills the extra row after the PID rows: battery voltage for extra sensor
 * 0, or fuel consumption with its min, average and max for sensor 1. It redraws the data log graph
 * while logging outside mode 3, and posts itself again after 200 ms while realtime is active on
 * tab 2 and not paused. The activity is held weakly, so a collected activity ends the loop.
 */
package se.lorbevik.icardtc;

import android.util.Log;

import java.lang.ref.WeakReference;

final class GraphUpdaterRunnable implements Runnable {
	private final WeakReference activityRef;
	GraphUpdaterRunnable(ICarDTCMainActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public void run() {
		ICarDTCMainActivity activity = (ICarDTCMainActivity) activityRef.get();
		if (activity == null) {
			return;
		}
		activity.dataModel.updateGraphs(true);
		// Debug logging only; these index loops change nothing.
		for (int n = 0; n < activity.dataModel.extraSensors.size(); n++) {
			Log.d("GraphUpdaterTestExtended", new StringBuilder(String.valueOf(n)).toString());
		}

		// pidHexArray is indexed by pidNumbers position below, so it must exist first.
		if (activity.dataModel.pidHexArray == null) {
			activity.dataModel.createValidationArrays();
		}

		for (int n = 0; n < activity.dataModel.pidNumbers.size(); n++) {
			Log.d("GraphUpdaterTestNormal", (new StringBuilder(String.valueOf(n))).append(" = ").append(activity.dataModel.pidHexArray[n]).toString());
		}


		for (int n = 0; n < activity.dataModel.extraSensors.size(); n++) {
			Log.e("ICAR_DTC_MAIN", (new StringBuilder("loop max ")).append(n).append(" : ").append(activity.dataModel.extraSensors.get(n)).toString());
			if (activity.dataModel.extraSensors.get(n).intValue() == 0) {
				String voltage = activity.dataModel.getResponse(ObdCommand.BATTERY_VOLTAGE);
				// The extra row sits at index pidNumbers.size(), right after one row per PID, and
				// the size check skips the update until that row exists; with 3 PIDs, for example,
				// the row is item 3 and items must hold at least 4.
				if (voltage != null && ICarDTCMainActivity.realtimeView.items.size() > activity.dataModel.pidNumbers.size()) {
					ICarDTCMainActivity.realtimeView.getItem(activity.dataModel.pidNumbers.size()).setValues(voltage, "", "", "");
					ICarDTCMainActivity.realtimeView.updateRow(activity.dataModel.pidNumbers.size());
				}
			}
			if (activity.dataModel.extraSensors.get(n).intValue() == 1 && ICarDTCMainActivity.realtimeView.items.size() > activity.dataModel.pidNumbers.size()) {
				float consumption = activity.dataModel.calculateConsumption();
				ICarDTCMainActivity.realtimeView.getItem(activity.dataModel.pidNumbers.size()).setValues(
						activity.twoDecimals.format(consumption),
						"" + activity.dataModel.getMinValue(activity.dataModel.pidNumbers.size()),
						""
								+ activity.dataModel.getAverage(activity.dataModel.pidNumbers.size()),
						""
								+ activity.dataModel.getMaxValue(activity
								.dataModel.pidNumbers.size()));
				ICarDTCMainActivity.realtimeView.updateRow(activity.dataModel.pidNumbers.size());
				// The consumption sample goes into the statistics only while speed is above zero
				// and both speed and airflow differ from -99999; a missing or unparsable response
				// throws, is ignored, and drops the sample.
				try {
					if (Float.parseFloat(activity.dataModel
							.getResponse(ObdCommand.MODE01_SPEED)) > 0.0F
							&& Float.parseFloat(activity.dataModel
							.getResponse(ObdCommand.MODE01_SPEED)) != -99999.0F
							&& Float.parseFloat(activity.dataModel
							.getResponse(ObdCommand.MODE01_MAF_AIRFLOW)) != -99999.0F)
						activity.dataModel
								.updateStatisticsAt(activity.dataModel.pidNumbers
										.size(), consumption);
				} catch (Exception e) {
				}
				Log.e("ICAR_DTC_MAIN",
						(new StringBuilder(
								"set max for consumption: ")).append(
								consumption).toString());
			}
		}

		if (activity.dataModel.logActive && activity.dataModel.mode != 3) {
			ICarDTCMainActivity.dataLogView.updateGraph();
		}
		if (ICarDTCMainActivity.realtimeActive && activity.tabHost.getCurrentTab() == 2 && !activity.dataModel.paused && activity.dataModel.mode != 3) {
			// The task reposts only under these conditions, so leaving tab 2, pausing or entering
			// mode 3 ends the loop until some other code posts it again.
			activity.logPanelHandler.postDelayed(this, 200L);
		}
	}
}
