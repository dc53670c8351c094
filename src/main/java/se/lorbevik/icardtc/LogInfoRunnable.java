package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;

class LogInfoRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	
	LogInfoRunnable(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		Log.e("ICAR_DTC_MAIN",
			  "logGetDataInfo klar ");
		String response = this.activity.dataModel
						 .getResponse(
							 ObdCommand.LOG_GET_FLASH_INFO);
		Log.e("ICAR_DTC_MAIN",
			  "ATLGf: " + response + ", with length: "
			  + response.length());
		// Splitting an empty response still yields one empty line. Parsing it then throws
		// NumberFormatException, which is caught below, so lines[0] always exists.
		String[] lines = response.split("\n");
		// Reset before any check, so batteryLog stays false unless this response has an L08 line
		// containing BAT.
		this.activity.dataModel.dataStore.batteryLog = false;
		// When isStorageAvailable(false) fails, nothing is parsed and fetchLog() is not called.
		if (this.activity.isStorageAvailable(false)) {
			long flashSize = 0L;
			long requiredSpace = 0L;
			try {
				// Takes the text after the first comma, so "x,2048" gives 2048. With no comma,
				// indexOf is -1 and the whole line is parsed. A parse failure leaves flashSize at
				// 0.
				flashSize = Long.parseLong(lines[0]
										  .substring(lines[0].indexOf(",")
													 + 1).trim());
			} catch (NumberFormatException e) {
				ICarDTCMainActivity.logToFile("flashSize failed to parse to long: "
				+ lines[0].substring(lines[0].indexOf(",") + 1).trim());
			}

			// The required space is four times the flash size, so 2048 needs 8192. A size of 0 or
			// a failed parse skips the space check and goes straight to parsing.
			if (flashSize > 0L) {
				requiredSpace = flashSize * 4L;
			}

			if (flashSize > 0L
				&& !this.activity.hasFreeSpace(requiredSpace, "downloading log")) {
				Intent intent = new Intent(this.activity.dataModel.context, GenericDialogActivity.class);
				intent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 10);
				this.activity.startActivity(intent);
			} else {
				for (int i = 0; i < lines.length;
					 ++i) {
					if (i == 0) {
						ICarDTCMainActivity.logToFile("Size of logfile: "
													  + lines[i]
															.substring(lines[i].indexOf(",")
																	   + 1).trim() + " from : "
													  + lines[i]);

						try {
							// Parsed without trim, since Double.parseDouble ignores surrounding
							// whitespace. A failure sets size to 0.
							this.activity.dataModel.dataStore.logData.size =
										Double.parseDouble(lines[i]
															   .substring(lines[i].indexOf(",")
																		  + 1));
							ICarDTCMainActivity.logToFile("dataModel.logData.logDataInfo.size"
														  + this.activity.dataModel.dataStore.logData.size);
						} catch (NumberFormatException e) {
							this.activity.dataModel.dataStore.logData.size =
										Double.parseDouble("0");
							Log.e("ICAR_DTC_MAIN",
								  "logGetDataInfo log size parse failed on: "
								  + lines[i]);
						}
					}

					if (lines[i].contains("L00")) {
						// The name is the text after the first three characters, trimmed, so "L00
						// TRIP" gives "TRIP".
						this.activity.dataModel.dataStore.logName =
									lines[i].substring(3, lines[i].length())
											  .trim();
						// While sampling, names longer than three characters lose their last two,
						// so "TRIP01" becomes "TRIP".
						if (this.activity.dataModel.isSampling() && this.activity.dataModel.dataStore.logName.length() > 3) {
							this.activity.dataModel.dataStore.logName = this.activity.dataModel.dataStore.logName.substring(0, this.activity.dataModel.dataStore.logName.length() - 2);
							this.activity.dataModel.dataStore.logName = this.activity.dataModel.dataStore.logName.trim();
						}

						// Replace characters that are not allowed in file names
						String[] invalidChars = new String[]{"|", "\\", "?", "*", "<", "\"", ":", ">"};
						// Each of the eight listed characters becomes "_", so "A:B?" turns into
						// "A_B_".
						int count = invalidChars.length;

						for (int j = 0; j < count; ++j) {
							String invalidChar = invalidChars[j];
							if (this.activity.dataModel.dataStore.logName.contains(invalidChar)) {
								this.activity.dataModel.dataStore.logName = this.activity.dataModel.dataStore.logName.replace(invalidChar, "_");
							}
						}

						Log.d("Kallegetlog",
							  "dataModel.dataStore.logName = "
							  + this.activity.dataModel.dataStore.logName);
					}

					if (lines[i].contains("L01")) {
						try {
							// The text after three characters is read as a long. An unparsable
							// value keeps the earlier startOfNewLog.
							this.activity.dataModel.dataStore.startOfNewLog =
										Long.parseLong(lines[i].substring(3,
																			lines[i].length()).trim());
							Log.d("Kallegetlog",
								  "dataModel.dataStore.startOfNewLog = "
								  + this.activity.dataModel.dataStore.startOfNewLog);
						} catch (NumberFormatException e) {
							Log.d("kalle",
								  "nfe e!");
						}
					}

					if (lines[i].contains("L08") && lines[i].contains("BAT")) {
						this.activity.dataModel.dataStore.batteryLog = true;
					}
				}

				// Called even when no L00 line was found, in which case any earlier logName is
				// kept.
				this.activity.fetchLog();
			}
		}

	}
}
