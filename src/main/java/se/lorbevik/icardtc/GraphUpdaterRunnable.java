package se.lorbevik.icardtc;

import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Refreshes realtime values and rows, then reposts itself every 200 ms while the graph runs. The
 * activity is held weakly, so a pending post does not keep it alive.
 */
final class GraphUpdaterRunnable implements Runnable {
	private final WeakReference activityRef;
	GraphUpdaterRunnable(ICarDTCMainActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public void run() {
		ICarDTCMainActivity activity = (ICarDTCMainActivity) activityRef.get();
		// Activity already collected: stop without reposting.
		if (activity == null) {
			return;
		}
		activity.dataModel.refreshValues(true);
		for (int n = 0; n < activity.dataModel.extendedPids.size(); n++) {
			Log.d("GraphUpdaterTestExtended", new StringBuilder(String.valueOf(n)).toString());
		}

		// normalValues is indexed by normalPids position below, so it must exist first.
		if (activity.dataModel.normalValues == null) {
			activity.dataModel.initGraph();
		}

		for (int n = 0; n < activity.dataModel.normalPids.size(); n++) {
			Log.d("GraphUpdaterTestNormal", (new StringBuilder(String.valueOf(n))).append(" = ").append(activity.dataModel.normalValues[n]).toString());
		}


		for (int n = 0; n < activity.dataModel.extendedPids.size(); n++) {
			Log.e("ICAR_DTC_MAIN", (new StringBuilder("loop max ")).append(n).append(" : ").append(activity.dataModel.extendedPids.get(n)).toString());
			// Extended PID 0 writes battery voltage into the first row after the normal PIDs; the
			// size check keeps that row index in range.
			if (((Integer) activity.dataModel.extendedPids.get(n)).intValue() == 0) {
				String voltage = activity.dataModel.getValue(PidType.BATTERY_VOLTAGE);
				if (voltage != null && ICarDTCMainActivity.realtimeView.rows.size() > activity.dataModel.normalPids.size()) {
					ICarDTCMainActivity.realtimeView.getRow(activity.dataModel.normalPids.size()).setValues(voltage, "", "", "");
					ICarDTCMainActivity.realtimeView.updateRow(activity.dataModel.normalPids.size());
				}
			}
			// Extended PID 1 writes consumption with its min, max and average into that same row.
			if (((Integer) activity.dataModel.extendedPids.get(n)).intValue() == 1 && ICarDTCMainActivity.realtimeView.rows.size() > activity.dataModel.normalPids.size()) {
				ICarDTCMainActivity.realtimeView.getRow(activity.dataModel.normalPids.size()).setValues(
						activity.twoDecimalFormat.format(activity.dataModel
								.getConsumption()),
						"" + activity.dataModel.getMinValue(activity.dataModel.normalPids.size()),
						""
								+ activity.dataModel.getMaxValue(activity
								.dataModel.normalPids.size()),
						""
								+ activity.dataModel.getAverageValue(activity.dataModel.normalPids.size()));
				ICarDTCMainActivity.realtimeView.updateRow(activity.dataModel.normalPids.size());
				// Max consumption is recorded only while speed is above 0 and neither speed nor
				// airflow is -99999. A missing or non-numeric value throws, and that update is
				// skipped.
				try {
					if (Float.parseFloat(activity.dataModel
							.getValue(PidType.MODE01_SPEED)) > 0.0F
							&& Float.parseFloat(activity.dataModel
							.getValue(PidType.MODE01_SPEED)) != -99999.0F
							&& Float.parseFloat(activity.dataModel
							.getValue(PidType.MODE01_MAF_AIRFLOW)) != -99999.0F)
						activity.dataModel
								.setConsumptionMax(activity.dataModel.normalPids
										.size(), activity.dataModel
										.getConsumption());
				} catch (Exception e) {
				}
				Log.e("ICAR_DTC_MAIN",
						(new StringBuilder(
								"set max for consumption: ")).append(
								activity.dataModel.getConsumption()).toString());
			}
		}

		if (ICarDTCMainActivity.realtimeView.settings.logging && activity.dataModel.state != 3) {
			ICarDTCMainActivity.dataLogView.refresh();
		}
		// Reposts only while running, unpaused, on tab 2 and not in state 3; otherwise the loop
		// stops until it is posted again.
		if (activity.dataModel.graphRunning && activity.tabHost.getCurrentTab() == 2 && !activity.dataModel.graphPaused && activity.dataModel.state != 3) {
			activity.realtimeHandler.postDelayed(this, 200L);
		}
	}
}
