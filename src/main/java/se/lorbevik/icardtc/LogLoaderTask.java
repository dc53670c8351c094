/*
 * Background loader that parses one text log file into the LogDataManager behind a progress
 * dialog, and along the way detects logs whose L00, L10 or L01 header records are missing.
 * onPreExecute shows a horizontal progress dialog and marks the manager inactive. doInBackground
 * reads the file line by line and publishes percent progress, which switches to a spinner near the
 * end. onPostExecute either rebinds the log list or, when a rebuild was selected, passes the
 * rebuilt header lines to the activity's repairLog. The fileSelected flag links these steps, and
 * the activity is held weakly, so a collected activity skips the UI step.
 */
package se.lorbevik.icardtc;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

class LogLoaderTask extends AsyncTask {
	/**
	 * Set during loading once a repair is ready; it stops the read loop early and sends finishLoad
	 * down the repair branch instead of the rebind.
	 */
	private boolean fileSelected;
	final LogDataManager logDataManager;
	private final WeakReference activityRef;

	@Override
	protected Object doInBackground(Object[] params) {
		// AsyncTask is used raw here, so these overrides cast and forward to the typed methods;
		// the cast only succeeds when the argument array itself is a String[].
		return loadLogFile((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishLoad((Void) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[])values);
	}
	public LogLoaderTask(LogDataManager aLogDataManager, ICarDTCMainActivity activity) {
		logDataManager = aLogDataManager;
		activityRef = new WeakReference(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		logDataManager.progressDialog.setCancelable(false);
		logDataManager.progressDialog.setIndeterminate(false);
		logDataManager.progressDialog.setMessage(logDataManager.dataModel.context.getText(R.string.loading));
		logDataManager.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		logDataManager.progressDialog.setMax(100);
		logDataManager.progressDialog.setProgress(0);
		logDataManager.progressDialog.show();
		// active stays false until finishLoad sets it again on the normal path; on the repair path
		// it is left false.
		logDataManager.active = false;
		fileSelected = false;
		Log.e("ICAR_DTC_LOGDATA", "getTxtLogAsync loading... ");
	}

	protected void finishLoad(Void result) {
		super.onPostExecute(result);
		int stringLength;
		logDataManager.progressDialog.dismiss();
		// No repair selected: reactivate and hand the log list layout to bindView.
		if(!fileSelected) {
			logDataManager.active = true;

			ICarDTCMainActivity activity = (ICarDTCMainActivity) activityRef.get();
			if(activity != null) {
				activity.graphController.bindView(ICarDTCMainActivity.logListLayout, false);
			}
		} else {
			// The repair runs only when the three rebuilt strings together hold more than one
			// character; all empty gives 0, so nothing happens beyond dismissing the dialog.
			stringLength = logDataManager.rebuiltL00.length() + logDataManager.rebuiltL10.length() + logDataManager.rebuiltL01.length();
			if(stringLength > 1) {
				ICarDTCMainActivity activity = (ICarDTCMainActivity) activityRef.get();
				if(activity != null) {
					activity.repairLog(logDataManager.rebuiltL00, logDataManager.rebuiltL10, logDataManager.rebuiltL01, logDataManager.outputFile);
					activity.onBackPressed();
				}
			}
		}
	}

	protected Void loadLogFile(String[] params) {
		Log.e("ICAR_DTC_LOGDATA", "Starting asynctask ");
		int[] logIndex = new int[1];
		// logIndex is a one-element array used as an int holder; params[0] must parse as an int
		// within the freshly listed file names, or this throws.
		logIndex[0] = Integer.parseInt(params[0]);
		logDataManager.fileNames = logDataManager.listLogFileNames();
		boolean foundPrecomputed = false;
		// With a known serial and a precomputed copy, the raw file is not read at all; the task
		// only logs and returns, leaving fileSelected false so finishLoad rebinds the list.
		if(logDataManager.serialKnown && logDataManager.hasPrecomputed(logDataManager.fileNames[logIndex[0]])) {
			foundPrecomputed = true;
		}
		Log.e("ICAR_DTC_LOGDATA", "loading log " + logDataManager.fileNames[logIndex[0]]);
		if (foundPrecomputed) {
			Log.e("ICAR_DTC_LOGDATA", "Precomputed file found: " + logDataManager.dataModel.appFilesDir.getPath() + "/logdata_pre/" + logDataManager.fileNames[logIndex[0]]);
		} else {
			Log.e("ICAR_DTC_LOGDATA", "Precomputed file NOT found at: " + logDataManager.dataModel.appFilesDir.getPath() + "/logdata_pre/" + logDataManager.fileNames[logIndex[0]]);
			File logFile = new File(new StringBuilder(String.valueOf(logDataManager.dataModel.appFilesDir.getPath()))
					.append("/logdata/").toString(), logDataManager.fileNames[logIndex[0]]);
			logDataManager.dataModel.lastTitle = logDataManager.fileNames[logIndex[0]];
			Log.e("ICAR_DTC_LOGDATA", "load: " + logFile.toString());

			// The file length is the denominator for the progress percentage.
			long logLength = logFile.length();

			try {
				long loadedData = 0L;
				int lastProgress = 0;
				BufferedReader logFileReader = new BufferedReader(new FileReader(logFile), 32768);
				logDataManager.resetLogState();
				logDataManager.resetParseState();
				boolean rebuildPending = false;
				boolean missingL00 = true;
				boolean missingL10 = true;
				boolean missingL01 = true;
				boolean searchL01 = false;
				int lineNumber = 0;
				String logline;

				while ((logline = logFileReader.readLine()) != null && !fileSelected) {

					// Each line counts its length plus 2 for the line break, so progress is an
					// estimate; in a 10,000-byte file, a 98-character line adds 100, or 1 percent.
					loadedData = loadedData + (logline.length() + 2);
					int progress = (int) ((float) loadedData / logLength * 100F);
					// Only a changed percentage is published, which keeps the UI thread from being
					// sent the same value for every line.
					if (progress != lastProgress) {
						publishProgress(new Integer[]{progress});
					}

					// Rebuild-specific
					if (lineNumber >= 0 && lineNumber <= 7) {
						// Check the header lines for L00, L10 and L01 records
						if(logline.startsWith("L00")) {
							missingL00 = false;
						}

						if(logline.startsWith("L10")) {
							missingL10 = false;
						}

						if(logline.startsWith("L01")) {
							missingL01 = false;
						}
					} else if (lineNumber == 8) {
						// Past the header: rebuild L00 and L10 if missing, start searching for a later L01
						if (missingL00) {
							Log.d("Rebuilder", "l00");
							// The rebuilt L00 is "L00 ", the repair extension text and a space,
							// followed by the hex checksum of that whole prefix.
							logDataManager.rebuiltL00 = new StringBuilder("L00 ").append(logDataManager.dataModel.context.getString(R.string.log_repair_file_extension)).append(" ").toString();
							logDataManager.rebuiltL00 = new StringBuilder(logDataManager.rebuiltL00).append(ObdUtils.computeChecksumHex(logDataManager.rebuiltL00, logDataManager.rebuiltL00.length())).toString();
							rebuildPending = true;

							ICarDTCMainActivity.logToFile("Missing l00. Rebuilt: " + logDataManager.rebuiltL00);
						}
						if (missingL10) {
							Log.d("Rebuilder", "l10");
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(logDataManager.dataModel.context);
							// The protocol comes from the latest_protocol preference, with 0 when
							// none is saved; 0 is still written into L10, and only a log note
							// marks it.
							int protocol = prefs.getInt("latest_protocol", 0);
							if( protocol == 0 ) {
								ICarDTCMainActivity.logToFile("Protocol 0, rebuild will fail");
							}
							rebuildPending = true;
							logDataManager.rebuiltL10 = new StringBuilder("L10 ").append(protocol).append(" ").toString();
							logDataManager.rebuiltL10 = new StringBuilder(logDataManager.rebuiltL10).append(ObdUtils.computeChecksumHex(logDataManager.rebuiltL10, logDataManager.rebuiltL10.length())).toString();

							ICarDTCMainActivity.logToFile("Missing l10. Rebuilt: " + logDataManager.rebuiltL10);
						}
						if (missingL01) {
							Log.d("Rebuilder", "l01");
							// L01 cannot be built from fixed values, so later lines are scanned
							// for an L01 record to take its time from.
							searchL01 = true;
							rebuildPending = true;

							ICarDTCMainActivity.logToFile("Missing l01. Starting search");
						}
					}
					// End Rebuild-specific

					if(lineNumber == 0) {
						if(!logline.contains("F0") ) {
							logDataManager.dataModel.setSampling(false);
							logDataManager.headerOffset = 0;
						} else {
							logDataManager.dataModel.setSampling(true);
							logDataManager.headerOffset = 2;
						}
					}
					if (lineNumber == 1) {
						Log.e("ICAR_DTC_LOGDATA", "get size line: " + lineNumber);
						logDataManager.logData.size = logDataManager.parseLogSize(logline);
					}
					if(lineNumber == 2 && logline.contains("CHSUM") ) {
						logDataManager.dataModel.setSampling(true);
						logDataManager.headerOffset = 2;
					}

					// Log data rebuild
					if(searchL01 && logline.contains("L01")) {
						// The match uses contains, so L01 anywhere in a line counts; searchL01 is
						// never cleared, so each matching line rewrites rebuiltL01 until the loop
						// stops.
						String stripped = stripPrefix(logline).trim();
						Log.d("timesplitters l01 line", logline);
						Log.d("timesplitters l01 line", stripped);

						ICarDTCMainActivity.logToFile("Missing l01. Old line: " + logline);
						ICarDTCMainActivity.logToFile("Missing l01. Vivisect: " + stripped);

						try {
							// Fields are hhmmss, yy, MM and dd, then two digits that are parsed
							// but not used. A line that is too short throws IndexOutOfBounds and
							// leaves rebuiltL01 as it was.
							int hou = Integer.parseInt(stripped.substring(0, 2));
							int min = Integer.parseInt(stripped.substring(2, 4));
							int sec = Integer.parseInt(stripped.substring(4, 6));

							int ye = Integer.parseInt(stripped.substring(6, 8));

							Log.d("time", ye + "");
							int mo = Integer.parseInt(stripped.substring(8, 10)) - 1;
							int da = Integer.parseInt(stripped.substring(10, 12));
							// only parsed to check the remaining field, its value is not used
							Integer.parseInt(stripped.substring(12, 14));

							Calendar cal = Calendar.getInstance();

							// The two-digit year is taken as 20yy and the month is made zero-based
							// for Calendar, then the time is moved back 10 seconds; Calendar
							// carries the change across fields, so 00:00:05 becomes 23:59:55 on
							// the previous day.
							cal.set(ye + 2000, mo, da, hou, min, sec);
							cal.add(Calendar.SECOND, -10);

							String hourS = cal.get(Calendar.HOUR_OF_DAY) + "";
							Log.d("timesplitters 1*", hourS);
							String minutS = cal.get(Calendar.MINUTE) + "";
							Log.d("timesplitters 2*", minutS);
							String secondS = cal.get(Calendar.SECOND) + "";
							Log.d("timesplitters 3*", secondS);
							String dayS = cal.get(Calendar.DAY_OF_MONTH) + "";
							Log.d("timesplitters 4*", dayS);
							String yearS = cal.get(Calendar.YEAR) + "";
							// Keeps the last two digits of the four-digit year, matching the
							// input's yy field.
							yearS = yearS.substring(2);
							Log.d("timesplitters 5*", yearS);
							String monthS = (cal.get(Calendar.MONTH) + 1) + "";
							Log.d("timesplitters 6*", monthS);
							// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dow is 0 to
							// 6, written with a leading zero as two digits.
							String dow = ((cal.get(Calendar.DAY_OF_WEEK)) - 1) + "";
							dow = "0" + dow;
							Log.d("timesplitters 7*", dow);

							Log.d("time", cal.getTime() + "");
							Log.d("time", cal.toString() + "");

							// Each field is padded to two digits so the rebuilt body has a fixed
							// width.
							if (dayS.length() != 2) {
								dayS = "0" + dayS;
							}
							if (hourS.length() != 2) {
								hourS = "0" + hourS;
							}
							if (minutS.length() != 2) {
								minutS = "0" + minutS;
							}
							if (secondS.length() != 2) {
								secondS = "0" + secondS;
							}
							if (monthS.length() != 2) {
								monthS = "0" + monthS;
							}

							Log.d("timesplitters", "------");
							Log.d("timesplitters", dayS);
							Log.d("timesplitters", hourS);
							Log.d("timesplitters", minutS);
							Log.d("timesplitters", secondS);
							Log.d("timesplitters", monthS);

							// The new L01 body follows the input layout, hhmmss yy MM dd plus the
							// two-digit day of week, then a space and the hex checksum of that
							// text.
							logDataManager.rebuiltL01 = new StringBuilder("L01 ").append(hourS).append(minutS).append(secondS).append(yearS).append(monthS).append(dayS).append(dow).append(" ").toString();
							logDataManager.rebuiltL01 = new StringBuilder(logDataManager.rebuiltL01).append(ObdUtils.computeChecksumHex(logDataManager.rebuiltL01, logDataManager.rebuiltL01.length())).toString();
							Log.d("timesplitters finish", logDataManager.rebuiltL01);
						} catch (IndexOutOfBoundsException iobe) {
							// log too short
						}

						ICarDTCMainActivity.logToFile("Missing l01. New line: " + logDataManager.rebuiltL01);
					}

					// If a rebuild is pending and we've surpassed the checked headers
					if (rebuildPending && lineNumber > 10) {
						if((searchL01 && logDataManager.rebuiltL01.length() > 2) || !searchL01) {
							logDataManager.outputFile = logFile;
							fileSelected = true;
						}
					}
					// End log data rebuild

					logDataManager.parseLogLine(logline, null);

					if (lineNumber % 2000 == 0) {
						Runtime runtime = Runtime.getRuntime();
						long usedMegs = (runtime.totalMemory() - runtime.freeMemory())
								/ 1048576L;
						long maxMegs = runtime.maxMemory() / 1048576L;
						Log.e("ICAR_DTC_LOGDATA", "used heap megs: " + usedMegs + " : " + maxMegs);
						if (maxMegs - usedMegs < maxMegs / 3L) {
							Log.e("ICAR_DTC_LOGDATA", "used heap megs MAX: " + maxMegs / 3L);
							logDataManager.dataModel.sendAlert(22);
							break;
						}
					}
					lineNumber++;
					lastProgress = progress;
				}
				logFileReader.close();


			} catch (IOException ioe) {
			}

			Log.e("ICAR_DTC_LOGDATA", "parseLogDataForGraf 2");

		}
		Log.e("ICAR_DTC_LOGDATA", "getTXTlogasync: name: " + logIndex[0]);
		return null;
	}

	/**
	 * Drops the 3-character record tag and the trailing headerOffset characters; with offset 2,
	 * "L01abcdefXY" (11 characters) gives end 3+(11-2-3)=9, so "abcdef". Input shorter than 3
	 * characters or not starting with L gives "", and input of 4 characters or fewer gives "".
	 */
	private String stripPrefix( String s ) {
		String stripped = "";
		int stringLength = s.length();
		if( stringLength >= 3 && s.charAt(0) == 'L' ) {
			int start = 3;
			int end = start + (stringLength - logDataManager.headerOffset - 3);
			if( stringLength <= 4 ) {
				end = start;
			}
			stripped = s.substring(start, end);
		}
		return stripped;
	}
	/**
	 * At 98 percent or more, the horizontal dialog is replaced by a spinner with the rendering
	 * text; finishLoad dismisses whichever dialog the manager holds at that point.
	 */
	protected void updateProgress(Integer[] values) {
		logDataManager.progressDialog.setProgress(values[0].intValue());
		if(logDataManager.progressDialog.getProgress() >= 98) {
			logDataManager.progressDialog.dismiss();
			logDataManager.progressDialog = new ProgressVisibilityDialog(logDataManager.dataModel.context, View.VISIBLE, View.GONE);
			logDataManager.progressDialog.setMessage(logDataManager.dataModel.context.getString(R.string.rendering));
			logDataManager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			logDataManager.progressDialog.setIndeterminate(true);
			logDataManager.progressDialog.setCancelable(false);
			logDataManager.progressDialog.show();
		}
	}
}
