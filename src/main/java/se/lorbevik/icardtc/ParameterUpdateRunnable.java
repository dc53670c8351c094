/*
 * Refreshes one realtime row, chosen by index, from the stored response to its command. The
 * current value becomes "NO DATA" after too many failures or when the row is invalid, unless the
 * PID dialog is open. Min, average and max come from dataModel. On a NaN average, the texts cached
 * in the view are reused. Otherwise the new texts are formatted and cached. The row is then
 * redrawn, and consumption is updated for a 0110 command.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class ParameterUpdateRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final int index;
	private final ObdCommand command;

	ParameterUpdateRunnable(ICarDTCMainActivity activity, int index, ObdCommand command) {
		this.activity = activity;
		this.index = index;
		this.command = command;
	}

	public void run() {
		// Nothing runs until the realtime view exists, and an empty item list skips the whole
		// update.
		if (ICarDTCMainActivity.realtimeView != null) {
			int size = ICarDTCMainActivity.realtimeView.items.size();

			try {
				if (size > 0) {
					// A row counts as failed at 8 or more ECU failures, an invalid flag, or 6 or
					// more no-data failures. While the PID dialog is open, the stored response is
					// shown regardless.
					if (!ICarDTCMainActivity.pidDialogOpen && (this.activity.dataModel.ecuFailCounts[this.index] > 7 || !this.activity.dataModel.validArray[this.index] || this.activity.dataModel.noDataFailCounts[this.index] > 5)) {
						ICarDTCMainActivity.logToFile("kalleparamupdatefail " + ICarDTCMainActivity.realtimeView.getItem(this.index).getName() + " Q" + this.index + " " + this.activity.dataModel.pidHexArray[this.index] + " " + ICarDTCMainActivity.disconnectPending + ICarDTCMainActivity.noDataCount);
						this.activity.valueText1 = "NO DATA";
					} else {
						Log.d("kalleparamupdatesucc", "This question was good:" + this.index);
						Log.d("kalleparamupdatesucc", ICarDTCMainActivity.realtimeView.getItem(this.index).getName());
						ICarDTCMainActivity.logToFile("kalleparamupdatesucc " + ICarDTCMainActivity.realtimeView.getItem(this.index).getName());
						// Decimal commas become points, so "12,5" shows as "12.5".
						this.activity.valueText1 = this.activity.dataModel.getResponse(this.command).replace(",", ".");
					}

					this.activity.valueText2 = this.activity.dataModel.getMinValue(this.index) + "";
					this.activity.valueText3 = this.activity.dataModel.getAverage(this.index) + "";
					this.activity.valueText4 = this.activity.dataModel.getMaxValue(this.index) + "";
					// On a NaN average, an empty min text sets all three to "NO DATA". Otherwise
					// the row's cached name, extra and unit texts are put back before formatting.
					if (this.activity.valueText3.contains("NaN")) {
						Log.d("kalle NaN", "");
						if (this.activity.valueText2.length() < 1) {
							Log.d("kalle", "set all as nodata");
							this.activity.valueText2 = "NO DATA";
							this.activity.valueText3 = "NO DATA";
							this.activity.valueText4 = "NO DATA";
						} else {
							Log.d("kalle", "use old");
							this.activity.valueText2 = ICarDTCMainActivity.realtimeView.getNameText(this.index);
							this.activity.valueText3 = ICarDTCMainActivity.realtimeView.getExtraText(this.index);
							this.activity.valueText4 = ICarDTCMainActivity.realtimeView.getUnitText(this.index);
						}

						this.activity.formatResponseAt(this.index);
					} else {
						try {
							// Only this log line is skipped on a short pidHexArray array, and
							// formatting still runs.
							ICarDTCMainActivity.logToFile("Format " + this.activity.dataModel.pidHexArray[this.index] + " Avg: " + this.activity.valueText3);
						} catch (IndexOutOfBoundsException ignored) {
						}

						this.activity.formatResponseAt(this.index);
						Log.d("kalle", "save old" + this.activity.valueText3);
						// The formatted min, average and max are cached as the row's name, extra
						// and unit texts for reuse after a NaN average.
						ICarDTCMainActivity.realtimeView.setNameText(this.index, this.activity.valueText2);
						ICarDTCMainActivity.realtimeView.setExtraText(this.index, this.activity.valueText3);
						ICarDTCMainActivity.realtimeView.setUnitText(this.index, this.activity.valueText4);
					}

					try {
						ICarDTCMainActivity.logToFile("After " + this.activity.dataModel.pidHexArray[this.index] + " Avg: " + this.activity.valueText3);
					} catch (IndexOutOfBoundsException ignored) {
					}

					if (ICarDTCMainActivity.realtimeView.getItem(this.index) != null) {
						ICarDTCMainActivity.realtimeView.getItem(this.index).setValues(this.activity.valueText1, this.activity.valueText2, this.activity.valueText3, this.activity.valueText4);
						ICarDTCMainActivity.realtimeView.updateRow(this.index);
					}

					// -99999.0F means no result. The assignment inside the condition calls
					// calculateConsumption() only for a 0110 command with consumption enabled.
					float consumption = -99999.0F;
					if (this.command.getCommand().contains("0110") && this.activity.dataModel.consumptionEnabled
							&& (consumption = this.activity.dataModel.calculateConsumption()) != -99999.0F) {
						this.activity.updateConsumption(consumption);
					}
				}
			} catch (NullPointerException e) {
				// A NullPointerException anywhere above ends the update here, leaving the row as
				// far as it got.
				Log.d("kalle", "null..");
			}

		}
	}
}
