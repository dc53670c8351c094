/*
 * Runs the realtime polling loop on the given handler. Each pass reposts itself after 200 ms while
 * mode is 1 and realtime is active. It then refreshes the extra-sensor rows and each PID row from
 * the responses stored in dataModel. Extra sensor code 0 shows battery voltage and code 1 shows
 * consumption, and rows beyond the view's item count are skipped. For each PID it counts
 * consecutive invalid replies and shows "NO DATA" from the fifth onward.
 */
package se.lorbevik.icardtc;

import android.os.Handler;

class RealtimeLoggingRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final Handler handler;

	RealtimeLoggingRunnable(ICarDTCMainActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void run() {
		// A paused model returns before reposting, so pausing ends the loop.
		if (this.activity.dataModel.paused) {
			return;
		}
		// Keep polling while realtime logging is running
		if (this.activity.dataModel.mode == 1 && ICarDTCMainActivity.realtimeActive) {
			// Rescheduled before the updates below, every 200 ms, only while mode is 1 and
			// realtime is active.
			this.handler.postDelayed(this, 200L);
		}

		int i;
		// An extra row's index is pidNumbers.size() + i. With 3 PIDs and extras [0, 1], voltage
		// goes to row 3 and consumption to row 4.
		for (i = 0; i < this.activity.dataModel.extraSensors.size(); ++i) {
			if (this.activity.dataModel.extraSensors.get(i).intValue() == 0) {
				String voltage = this.activity.dataModel.getResponse(ObdCommand.BATTERY_VOLTAGE);
				// Voltage is written only when a response exists and the view already has a row at
				// that index.
				if (voltage != null && ICarDTCMainActivity.realtimeView.items.size() > this.activity.dataModel.pidNumbers.size() + i) {
					this.activity.updateRowValues(this.activity.dataModel.pidNumbers.size() + i, voltage);
					ICarDTCMainActivity.realtimeView.updateRow(this.activity.dataModel.pidNumbers.size() + i);
				}
			}

			if (this.activity.dataModel.extraSensors.get(i).intValue() == 1) {
				// consumptionSlot is set even when the view has no such row yet.
				this.activity.dataModel.consumptionSlot = this.activity.dataModel.pidNumbers.size() + i;
				// Consumption is shown only when calculateConsumption() is not -99999.0F.
				float consumption = -99999.0F;
				if (ICarDTCMainActivity.realtimeView.items.size() > this.activity.dataModel.consumptionSlot
						&& (consumption = this.activity.dataModel.calculateConsumption()) != -99999.0F) {
					this.activity.updateConsumption(consumption);
				}
			}
		}

		for (i = 0; i < this.activity.dataModel.pidNumbers.size(); ++i) {
			// pidHexArray is built lazily on first use.
			if (this.activity.dataModel.pidHexArray == null) {
				this.activity.dataModel.createValidationArrays();
			}

			// Each row's command is looked up from its hex string in pidHexArray, indexed in step
			// with pidNumbers.
			ObdCommand command = ObdCommand.fromCommand(this.activity.dataModel.pidHexArray[i]);
			if (ICarDTCMainActivity.realtimeView.items.size() > i) {
				// The shared valueText fields are filled before formatResponse(command), and
				// hasValidData then checks valueText1 as it stands after that call.
				this.activity.valueText1 = this.activity.dataModel.getResponse(command);
				this.activity.valueText2 = this.activity.dataModel.getMinValue(i) + "";
				this.activity.valueText3 = this.activity.dataModel.getAverage(i) + "";
				this.activity.valueText4 = this.activity.dataModel.getMaxValue(i) + "";
				this.activity.formatResponse(command);
				boolean valid =
							this.activity.dataModel.hasValidData(this.activity.valueText1);
				// noDataFailCounts holds consecutive invalid responses, and a valid one resets it to 0.
				if (!valid) {
					this.activity.dataModel.noDataFailCounts[i] =
								this.activity.dataModel.noDataFailCounts[i] + 1;
					ICarDTCMainActivity.logToFile("realtimeloggingfail"
												  + this.activity.dataModel.pidHexArray[i]
												  + " has failed "
												  + this.activity.dataModel.noDataFailCounts[i]
												  + " times");
				} else {
					if (this.activity.dataModel.noDataFailCounts[i] > 0) {
						ICarDTCMainActivity.logToFile("realtimeloggingreset"
													  + this.activity.dataModel.pidHexArray[i]);
					}

					this.activity.dataModel.noDataFailCounts[i] =
								Integer.valueOf(0);
				}
				// After four invalid replies the row still shows the reply. The fifth replaces
				// only the current value with "NO DATA", and min, average and max stay.
				if (this.activity.dataModel.noDataFailCounts[i] < 5) {
					ICarDTCMainActivity.realtimeView.getItem(i)
									   .setValues(this.activity.valueText1,
										  this.activity.valueText2,
										  this.activity.valueText3,
										  this.activity.valueText4);
				} else {
					ICarDTCMainActivity.logToFile("L R V > 5"
												  + this.activity.dataModel.noDataFailCounts[i]);
					this.activity.valueText1 = "NO DATA";
					ICarDTCMainActivity.realtimeView.getItem(i)
									   .setValues(this.activity.valueText1,
										  this.activity.valueText2,
										  this.activity.valueText3,
										  this.activity.valueText4);
				}

				ICarDTCMainActivity.realtimeView.updateRow(i);
			}
		}

	}
}
