/*
 * Writes log text that arrives in chunks to logdata/<logName>.txt in the app's external files
 * directory, and reads such logs back one line at a time through parseLogLine. Each line starts
 * with 'L' and a two-digit code that selects what it updates. An L10 line sets the protocol that
 * later L03 and L05 lines are decoded with, and an L08 column list turns on the battery and
 * consumption paths. The sums and counts arrays share their indices with dataModel.snapshotPids
 * and snapshotValues, and addPid keeps all four in step. resetLogState and resetParseState clear
 * what parseLogLine builds up, so a log parsed after both starts from empty lists.
 */
package se.lorbevik.icardtc;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Saves incoming log text under logdata/ in the app files directory, lists and deletes those
 * files, and parses saved logs line by line into logData and the data model's parallel snapshotPids
 * and snapshotValues lists.
 */
public class LogDataManager {

	/**
	 * Shared model: the constructor sets its appFilesDir, and every logdata path built below
	 * starts from that directory.
	 */
	DataModel dataModel;

	/**
	 * Collects chunks until one contains "CHSUM"; only then is anything written for the current
	 * log.
	 */
	public String specialBuffer = "";
	public ProgressVisibilityDialog progressDialog;
	public int protocol;

	/**
	 * Once true, chunks are written straight to the file without buffering; only a call with
	 * isNewLog set clears it.
	 */
	public boolean bufferStarted;
	/**
	 * Each of these characters is replaced by "_" in logName, because logName becomes part of the
	 * output file path.
	 */
	private static final String[] invalidChars = {"|", "\\", "/", "?", "*", "<", "\"", ":", ">"};

	/**
	 * appFilesDir and externalDir both come from getExternalFilesDir(null). The storage state is
	 * only logged, so the constructor finishes whatever the state is.
	 */
	LogDataManager(DataModel dataModel) {
		this.dataModel = dataModel;
		this.dataModel.appFilesDir = this.dataModel.context.getExternalFilesDir(null);
		externalDir = this.dataModel.context.getExternalFilesDir(null);

		Log.e("ICAR_DTC_LOGDATA", "creating LOGDATA checking folder state: " + Environment.getExternalStorageState());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.e("ICAR_DTC_LOGDATA", "external media is mounted. external dir: " + this.dataModel.appFilesDir.getPath());
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
				Log.e("ICAR_DTC_LOGDATA", "external media is Not mounted, is usb shared. external dir: " + this.dataModel.appFilesDir);
			} else {
				Log.e("ICAR_DTC_LOGDATA", "Unable to mount sdcard, state is: "
						+ Environment.getExternalStorageState());
			}
		}

	}

	/**
	 * Appends content to the current log file or, when isNewLog is true, overwrites it. The first
	 * chunks of a log are held in specialBuffer until "CHSUM" appears; that whole buffer is then
	 * written in one go, with an L81 serial line inserted after the marker. After that, each chunk
	 * goes to the file directly. dataModel.autoSave is cleared after every write attempt, even one
	 * that threw.
	 */
	public void saveLogPart(String content, boolean isNewLog) {

		Log.d("serialNumber saveLogPart", " is new log?  " + isNewLog);
		Log.d("serialNumber saveLogPart", " buffer = >>> " + content);

		FileWriter outStream = null;
		String tmpContent;
		Log.e("specialBuffer at start of slptt", specialBuffer);

		// A new log must be buffered again until its own CHSUM marker arrives, so the pass-through
		// state is dropped here.
		if (isNewLog) {
			bufferStarted = false;
		}

		File outputDir = new File(dataModel.appFilesDir.getPath() + "/logdata/");
		if (!outputDir.exists()) {
			if (outputDir.mkdirs()) {
				Log.e("ICAR_DTC_LOGDATA", "created save directory ");
			} else {
				Log.e("ICAR_DTC_LOGDATA", "FAILED to create save directory ");
			}
		}

		// An empty logName falls back to the formatted date. The name is sanitized after this, so
		// the date text also goes through the replacement loop.
		if (logName.length() < 1) {
			logName = ObdUtils.getFormattedDate();
		}

		for (String invalidChar : invalidChars) {
			if (logName.contains(invalidChar)) {
				logName = logName.replace(invalidChar, "_");
			}
		}

		// While buffering, a chunk without "CHSUM" is only appended to specialBuffer, and the
		// method returns without touching the file.
		if (!bufferStarted) {

			specialBuffer = specialBuffer + content;

			if (specialBuffer.contains("CHSUM")) {

				// The serial line is "L81 " + the ATSER response + " ", followed by the checksum
				// hex of that text. A line separator goes in front so the serial starts on its own
				// line. If the ATSER response is empty, the buffer is written unchanged.
				if (dataModel.getResponse(ObdCommand.ATSER).length() != 0) {
					tmpContent = "L81 " + dataModel.getResponse(ObdCommand.ATSER) + " ";
					tmpContent = tmpContent + ObdUtils.computeChecksumHex(tmpContent, tmpContent.length());
					String serialLine = System.getProperty ("line.separator") + tmpContent;
					Log.d("serialNumber", serialLine);

					// Adding 5, the length of "CHSUM", puts the serial line directly after the
					// marker. Example: with "CHSUM" at index 40, it is inserted at index 45, ahead
					// of whatever followed the marker in the same chunk.
					int pos = specialBuffer.indexOf("CHSUM") + 5;
					ICarDTCMainActivity.logToFile("Saving  L81 line");
					ICarDTCMainActivity.logToFile(">" + serialLine + "<");
					ICarDTCMainActivity.logToFile("at position " + pos);

					tmpContent = new StringBuilder(specialBuffer).insert(pos, serialLine).toString();
				} else {
					tmpContent = specialBuffer;
				}

				// Clearing the buffer and setting bufferStarted sends every later chunk of this
				// log to the else branch below.
				specialBuffer = "";
				bufferStarted = true;

				Log.d("specialBuffer content ", tmpContent);
				try {
					if(isNewLog) {
						// With isNewLog the FileWriter truncates the file; otherwise the true flag
						// opens it for appending.
						outStream = new FileWriter(outputDir.getPath() + "/" + logName + ".txt");
						outStream.write(tmpContent);
					}
					else {

						outStream = new FileWriter(outputDir.getPath() + "/" + logName + ".txt", true);
						outStream.append(tmpContent);
					}



					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					Log.e("ICAR_DTC_LOGDATA", "saveLogPartToTxt exception: ");
					e.printStackTrace();
				}

				dataModel.autoSave = false;
			}
		} else {
			// Pass-through path: the chunk is written as received, with no serial insertion, using
			// the same overwrite-or-append choice.
			try {

				if(isNewLog) {
					outStream = new FileWriter(outputDir.getPath() + "/" + logName + ".txt");
					outStream.write(content);
				}
				else {
					outStream = new FileWriter(outputDir.getPath() + "/" + logName + ".txt", true);
					outStream.append(content);
				}

				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				Log.e("ICAR_DTC_LOGDATA", "saveLogPartToTxt exception: ");
				e.printStackTrace();
			}

			dataModel.autoSave = false;
		}
	}


	String rebuiltL00 = "";
	/** The current line payload data. */
	private String lineData;
	/** The current line type identifier. */
	private String lineType;
	/**
	 * Numeric part of lineType, e.g. "L05" gives 5; it selects the switch branch in parseLogLine.
	 */
	private int lineCode;
	String rebuiltL10 = "";
	String rebuiltL01 = "";
	/** Number of trailing characters excluded from the line payload. */
	int headerOffset;
	/**
	 * storedMultiLine and storedComplete track a stored-DTC block that spans several L03 lines.
	 * pendingMultiLine and pendingDone do the same for pending DTCs.
	 */
	private boolean storedMultiLine;
	private boolean storedComplete;
	private boolean pendingMultiLine;
	private boolean pendingDone;
	/** Data of the most recent PID or battery line. */
	private String currentPid;
	/** The value parsed from the most recent PID or battery line. */
	private float value;
	/**
	 * Last MAF and speed values; mafSeen and speedSeen record whether each has arrived since the
	 * last consumption rate was computed.
	 */
	private float lastSpeed;
	private float lastMaf;
	private boolean mafSeen;
	private boolean speedSeen;
	/**
	 * Set by an L08 column list containing "CON". A consumption series is built only when this is
	 * true.
	 */
	private boolean conSeen;
	/**
	 * True while startTime holds the beginning of the current L01 time span.
	 */
	private boolean startTimeSet;
	private boolean conAdded;
	/** The current year, to detect changes between entries. */
	private int logStartYear;
	/** The current day, to detect changes between entries. */
	private int logStartDay;

	/** True if this log contains one or more samples of usable data. */
	public boolean hasSamples;

	/**
	 * Size of {@link LogEntry#storedDtcs} recorded when the last stored DTC was
	 * added.
	 */
	private int storedDtcCount;
	/**
	 * Size of {@link LogEntry#pendingDtcs} recorded when the last pending DTC was
	 * added.
	 */
	private int pendingDtcCount;

	/**
	 * Time texts bounding the current span. computeDuration empties both after each use, so a span
	 * is counted only once.
	 */
	private LogLineHolder startTime = new LogLineHolder(this);
	private LogLineHolder endTime = new LogLineHolder(this);

	/**
	 * Set by an L00 name of "Battery" or an L08 column containing "BAT". Only then are L07 lines
	 * parsed as voltage values.
	 */
	public boolean batteryLog;
	public boolean serialKnown = false;

	/**
	 * Holds the current entry being assembled from the loaded data log. All
	 * fields are intended to be added/appended one line at a time as different
	 * log lines are parsed.
	 */
	public LogEntry logData = new LogEntry(this);

	File externalDir = null;
	File outputFile;

	public boolean active = false;

	public String logTitle = "";
	public String logName = "";
	public Long totalSize = 0L;
	public long startOfNewLog;

	/**
	 * Filled in step by listLogFileNames: the same index gives a file's name and its size, in
	 * sorted order.
	 */
	public String[] fileNames;
	public long[] fileSizes;

	/**
	 * Holds the single L05 text while it passes through the data model's line and ECU filters.
	 */
	private ArrayList pendingLines;
	/**
	 * Trimmed DTC texts already stored during this parse. A new text counts as a duplicate if any
	 * entry here contains it as a substring.
	 */
	private ArrayList storedDtcList = new ArrayList();
	private ArrayList pendingDtcList = new ArrayList();
	public ArrayList samples = new ArrayList();
	/**
	 * Running total and count fed only by recordValue, used by getMeanValue. They are separate
	 * from the per-slot sums and counts.
	 */
	private double sum;
	private int sampleCount;
	/**
	 * One slot per snapshot PID position, indexed like dataModel.snapshotPids.
	 */
	private double[] sums = { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D };
	/**
	 * Sample count per slot, paired with sums. There are five slots, matching the five-series cap
	 * that parseLogLine checks before adding a PID.
	 */
	private int[] counts = new int[5];
	/**
	 * Both start at 0.0 and change only in recordValue, so getMax never returns below 0 and getMin
	 * never above 0. resetLogState leaves them unchanged.
	 */
	private float maxValue = 0.0F;
	private float minValue = 0.0F;

	/**
	 * Lowest ECU number reported by getMessageEcu for any L05 line. It starts at 0xf1, and
	 * resetLogState restores that value.
	 */
	public int lowestEcuNum = 0xf1;

	/**
	 * Creates logdata/ if it is missing, then returns File.listFiles unsorted. listFiles returns
	 * null if the directory cannot be listed.
	 */
	public File[] listLogFiles() {

		File outputDir = new File(dataModel.appFilesDir.getPath() + "/logdata/");
		if (!outputDir.exists()) {
			if (outputDir.mkdirs()) {
				Log.e("ICAR_DTC_LOGDATA", "created save directory ");
			} else {
				Log.e("ICAR_DTC_LOGDATA", "FAILED to create save directory ");
			}
		}

		File[] files = new File(dataModel.appFilesDir.getPath() + "/logdata/").listFiles();

		return files;
	}

	/**
	 * Sorts the entries with FileDateComparator and refreshes fileNames and fileSizes in that
	 * order. It returns null when listFiles returns null, and in that case the previous arrays are
	 * left as they were.
	 */
	public String[] listLogFileNames() {

		File outputDir = new File(dataModel.appFilesDir.getPath() + "/logdata/");
		if (!outputDir.exists()) {
			if (outputDir.mkdirs()) {
				Log.e("ICAR_DTC_LOGDATA", "created save directory ");
			} else {
				Log.e("ICAR_DTC_LOGDATA", "FAILED to create save directory ");
			}
		}

		File[] files = new File(dataModel.appFilesDir.getPath() + "/logdata/").listFiles();

		if( files != null) {
			fileNames = new String[files.length];
			fileSizes = new long[files.length];

			Arrays.sort(files, new FileDateComparator(this));

			for (int i =0; i < files.length; i++) {
				fileNames[i] = files[i].getName();
				fileSizes[i] = files[i].length();
				Log.d("filenames", files[i].getName());
			}

			return fileNames;
		}

		return null;
	}

	/**
	 * fileName is resolved inside logdata/. The result is File.delete's, so a missing file gives
	 * false.
	 */
	public boolean deleteLogFile(String fileName) {

		Log.d("alex", "we want to delte " + dataModel.appFilesDir.getPath() + "/logdata/" + fileName);

		File file = new File(dataModel.appFilesDir.getPath() + "/logdata/" + fileName);

		return file.delete();
	}

	/**
	 * Parses the log size that follows the first comma of the given line.
	 *
	 * @param fileline
	 *            Line containing the log size after a comma
	 * @return The parsed size, or 0 if it could not be parsed
	 */
	final double parseLogSize(String fileline) {
		// Takes the text after the first comma. With no comma, indexOf returns -1, so the whole
		// line is used. Example: "SIZE,2048" gives 2048.0.
		String parseLine = fileline.substring(fileline.indexOf(",") + 1).trim();
		Log.e("ICAR_DTC_LOGDATA", "Size of logfile: " + parseLine + " from : " + fileline);

		double size = 0.0D;
		try {
			size = Double.parseDouble(fileline.substring(fileline.indexOf(",") + 1));
			// The value scaled by 3.2 is only logged and compared with 1048576 for a log message;
			// the returned size is unscaled. Example: 2048 × 3.2 = 6553.6.
			Log.e("ICAR_DTC_LOGDATA", "size of log ' " + (size * (1.6D * 2.0D)));

			if (size * (1.6D * 2.0D) > 1048576.0D) {
				Log.e("ICAR_DTC_LOGDATA", "size of log > one mb ");
			}
		} catch (NumberFormatException e) {
			size = 0.0D;
			Log.e("ICAR_DTC_LOGDATA", "Log size parse failed on: " + fileline);
		}

		return size;
	}

	/**
	 * Parses one line of a log file and updates the current log entry and the
	 * PID value lists.
	 */
	public void parseLogLine(String line, String padding) {
		// Lines shorter than 3 characters or not starting with 'L' are ignored. lineData runs from
		// index 3 to the length minus headerOffset. Example: "L05 41 0C 1A F8" with headerOffset 0
		// gives lineType "L05" and lineData " 41 0C 1A F8". A line of length 4 or less gets empty
		// data.
		int lineLength = line.length();

		if ((lineLength >= 3) && (line.charAt(0) == 'L')) {
			int dataEnd = lineLength - headerOffset;
			lineType = line.substring(0, 3);
			if (lineLength <= 4) {
				lineData = "";
			} else {
				lineData = line.substring(3, dataEnd);
			}
			// While the data model is sampling, any line other than L99 whose checksum fails is
			// dropped before it changes any state.
			if ((dataModel.isSampling()) && (!lineType.equals("L99")) && (lineType.charAt(0) == 'L')) {
				if (!ObdUtils.verifyChecksum(line, lineLength)) {
					return;
				}
			}

			// Consumption becomes possible once both the MAF and the speed command are among the
			// snapshot PIDs. It is set once and only cleared by resetLogState.
			if ((!logData.showsConsumption)
					&& (dataModel.snapshotPids.contains(ObdCommand.MODE01_MAF_AIRFLOW.getCommand()))
					&& (dataModel.snapshotPids.contains(ObdCommand.MODE01_SPEED.getCommand()))) {
				logData.showsConsumption = true;
				Log.e("ICAR_DTC_LOGDATA", "Log can show consumption ");
			}

			lineLength = line.length();

			if ((lineLength >= 3) && (line.charAt(0) == 'L')) {

				dataEnd = lineLength - headerOffset;
				lineType = line.substring(0, 3);
				// Integer.parseInt on the two characters after 'L' throws NumberFormatException
				// for non-digits such as "LAB". No catch is shown here, so the exception leaves
				// this method.
				lineCode = Integer.parseInt(lineType.substring(1));
				if (lineLength <= 4) {
					lineData = "";
				} else {
					lineData = line.substring(3, dataEnd);
				}
				if ((dataModel.isSampling()) && (!lineType.equals("L99"))
						&& (!ObdUtils.verifyChecksum(line, lineLength))) {
					return;
				}

				if ((!logData.showsConsumption)
						&& (dataModel.snapshotPids.contains(ObdCommand.MODE01_MAF_AIRFLOW.getCommand()))
						&& (dataModel.snapshotPids.contains(ObdCommand.MODE01_SPEED.getCommand()))) {
					logData.showsConsumption = true;
					Log.e("ICAR_DTC_LOGDATA", "Log can show consumption ");
				}

				int seriesIndex;

				switch (lineCode) {
					case 0:
						// L00 names the log and also replaces logName, so a later saveLogPart
						// would write under this name.
						logData.name = lineData;
						logName = logData.name;

						if ((logData.name != null) && (logData.name.trim().equals("Battery"))) {
							batteryLog = true;
							Log.e("ICAR_DTC_LOGDATA", "Batterylog == true 2");
						}

						break;
					case 1:
						// The first L01 fixes logData.startDateTime and the reference year and day. The
						// trimmed time text needs at least 12 characters for parseDay.
						String timeText = lineData.trim();
						if (logData.startDateTime == null) {
							logData.startDateTime = lineData;
							logStartYear = parseYear(timeText);
							logStartDay = parseDay(timeText);
							Log.e("ICAR_DTC_LOGDATA", "Log start time: " + timeText + " logStartDay: " + logStartDay);
						}

						// startTime takes the first L01 after parsing starts, or the first one
						// after a span was closed by a day change, L09 or L99.
						if (!startTimeSet) {
							startTime.text = lineData;
							startTimeSet = true;
							Log.e("ICAR_DTC_LOGDATA", "Setting starttime: " + startTime.text);
						}

						int currentYear = parseYear(timeText);
						int currentDay = parseDay(timeText);

						// A change of day or year closes the current span: its duration is added
						// to logData.totalSeconds and, if positive, the next L01 starts a new span
						// instead of extending this one.
						if ((logStartDay != currentDay) || (currentYear != logStartYear)) {
							Log.e("ICAR_DTC_LOGDATA", "New day/year content: " + timeText);
							Log.e("ICAR_DTC_LOGDATA", "New day/year: logStartDay: " + logStartDay + " cDay: " + currentDay
									+ " logStartYear: " + logStartYear + " cYear: " + currentYear);

							logStartYear = parseYear(timeText);
							logStartDay = parseDay(timeText);
							double duration = computeDuration(startTime, endTime);
							if (duration > 0.0D) {
								logData.totalSeconds += duration;
								startTimeSet = false;
							}
						}

						// Every L01 in an open span moves endTime forward, so the span ends at the
						// last L01 seen before it is closed.
						if (startTimeSet) {
							endTime.text = lineData;
						}
						break;
					case 3:

						// Protocols 6 to 9 are parsed by fixed character positions; any other
						// protocol is classified through the data model in the else branch.
						if ((protocol >= 6)
								&& (protocol <= 9)) {
							int offset;
							int lineOffset;
							int dtcModeTimeout;
							if ((protocol == 8) || (protocol == 6)) {
								offset = 10;
								lineOffset = 16;
								dtcModeTimeout = 13;
							} else {
								offset = 0;
								lineOffset = 0;
								dtcModeTimeout = 0;
							}

							// Protocol here is always 6 to 9, so the zero defaults above never
							// survive. Protocols 6 and 8 use positions 10/16/13, and 7 and 9 use
							// 16/22/19.
							if ((protocol == 9) || (protocol == 7)) {
								offset = 16;
								lineOffset = 22;
								dtcModeTimeout = 19;
							}

							// A "43", the OBD-II response to mode 03, at lineOffset with "10" at
							// offset opens a multi-line stored block. Later lines whose two
							// characters at offset parse above 20 are appended to storedDtcText until it
							// completes. Responses containing "43 00" are ignored.
							if ((lineLength > lineOffset + 5)
									&& (line.substring(lineOffset, lineOffset + 2).equals("43"))
									&& (!line.substring(lineOffset, lineOffset + 6).contains("43 00"))) {
								if (line.substring(offset, offset + 2).equals("10")) {
									storedMultiLine = true;
									pendingMultiLine = false;
									storedComplete = false;
									logData.storedDtcText = (line.substring(3, dataEnd) + "\r\n");
								}
							} else if ((lineLength > lineOffset + 2)
									&& (!line.substring(dtcModeTimeout, dtcModeTimeout + 2).equals("43"))
									&& (storedMultiLine) && (!storedComplete)
									&& (Integer.parseInt(line.substring(offset, offset + 2)) > 20)) {
								logData.storedDtcText += line.substring(3, dataEnd) + "\r\n";
							}

							// A "43" at dtcModeTimeout is a single-line response. If a block was
							// open, the collected text is stored first. This line alone then
							// replaces storedDtcText and is stored as well. Both block flags are
							// cleared.
							if ((lineLength > lineOffset + 2)
									&& (line.substring(dtcModeTimeout, dtcModeTimeout + 2).equals("43"))
									&& (!line.substring(dtcModeTimeout, dtcModeTimeout + 6).contains("43 00"))) {
								if (storedMultiLine) {
									storedComplete = true;
									storedDtcCount = addStoredDtc(storedDtcCount);
								}

								storedMultiLine = false;
								pendingMultiLine = false;

								logData.storedDtcText = (line.substring(3, dataEnd) + "\r\n");
								storedDtcCount = addStoredDtc(storedDtcCount);
							}

							// Same scheme as the stored block above, for "47" lines collected in
							// pendingDtcText.
							if ((lineLength > lineOffset + 5)
									&& (line.substring(lineOffset, lineOffset + 2).equals("47"))
									&& (!line.substring(lineOffset, lineOffset + 6).contains("47 00"))) {
								if (line.substring(offset, offset + 2).equals("10")) {
									pendingMultiLine = true;
									storedMultiLine = false;
									pendingDone = false;
									logData.pendingDtcText = (line.substring(3, dataEnd) + "\r\n");
								}
							} else if ((lineLength > lineOffset + 2)
									&& (!line.substring(dtcModeTimeout, dtcModeTimeout + 2).equals("47"))
									&& (pendingMultiLine) && (!pendingDone)
									&& (Integer.parseInt(line.substring(offset, offset + 2)) > 20)) {
								logData.pendingDtcText = (logData.pendingDtcText + line.substring(3, dataEnd) + "\r\n");
							}

							// Same single-line handling for "47": an open pending block is stored
							// first, and then this line is stored on its own.
							if ((lineLength > lineOffset + 2)
									&& (line.substring(dtcModeTimeout, dtcModeTimeout + 2).equals("47"))
									&& (!line.substring(dtcModeTimeout, dtcModeTimeout + 6).contains("47 00"))) {
								if (pendingMultiLine) {
									pendingDone = true;
									pendingDtcCount = addPendingDtc(pendingDtcCount);
								}

								logData.pendingDtcText = (line.substring(3, dataEnd) + "\r\n");
								pendingMultiLine = false;
								storedMultiLine = false;
								pendingDtcCount = addPendingDtc(pendingDtcCount);
							}

						} else {
							// Spaces are removed before classification. Mode 3 text is appended to
							// the stored text and mode 4 text to the pending text, and each is
							// stored at once. Lines for which hasDtcPrefix returns true are
							// skipped.
							String pidIndexString = lineData.trim().replace(" ", "");
							if (dataModel.getResponseMode(pidIndexString, true) == 3) {
								if (!dataModel.hasDtcPrefix(pidIndexString, true)) {
									logData.storedDtcText = (logData.storedDtcText + line.substring(3, dataEnd) + "\r\n");
									storedDtcCount = addStoredDtc(storedDtcCount);
								}

							}

							if (dataModel.getResponseMode(pidIndexString, true) == 4) {
								if (!dataModel.hasDtcPrefix(pidIndexString, true)) {
									logData.pendingDtcText = (logData.pendingDtcText + line.substring(3, dataEnd) + "\r\n");
									pendingDtcCount = addPendingDtc(pendingDtcCount);
								}
							}
						}

						break;
					case 5:
					case 7:
						String pid = "0";
						if (lineCode == 5) {
							// L05 text goes through the data model's line and ECU filters. If nothing
							// survives, the line is dropped; otherwise the first surviving line
							// replaces it.
							pendingLines = new ArrayList();
							currentPid = lineData;
							pendingLines.add(currentPid);
							currentPid = currentPid.replace(" ", "");
							// The lowest ECU number is tracked before filtering, so it also counts
							// L05 lines that the filters drop.
							if (dataModel.getMessageEcu(currentPid, true) < lowestEcuNum) {
								lowestEcuNum = dataModel.getMessageEcu(currentPid, true);
								Log.e("ICAR_DTC_LOGDATA", "lowestLogEcuNum " + lowestEcuNum + " from " + currentPid + " protocol: " + protocol);
							}

							pendingLines = dataModel.filterLines(pendingLines);
							pendingLines = dataModel.filterByEcu(pendingLines, true);
							if (pendingLines.size() <= 0) {
								return;
							}
							// From here on, line is the filtered text; lineLength still holds the
							// length of the original line.
							line = ((String) pendingLines.get(0)) + "\r\n";
						}

						if (line.trim().length() == 0) {
							return;
						}

						// L05 lines of 12 characters or fewer leave the switch after the ECU
						// tracking above, adding no PID or value.
						if ((lineLength <= 12) && (lineCode != 7)) {
							break;
						}

						if (lineCode != 7) {

							// The PID is "0" plus the four characters after the '1' of the first
							// "41", with spaces removed. Example: "L05 41 0C 1A F8" finds "41" at
							// index 4; substring(5, 9) is "1 0C", which gives "010C". Protocols 1
							// and 2 instead take characters 7 to 9 of the trimmed, spaceless line.
							if (line.indexOf("41") != -1) {
								if ((protocol ==1) || (protocol == 2)) {
									pid = ("0" + line.trim().replace(" ", "").substring(7, 10));
								}
								else {
									pid = ("0" + line.substring(line.indexOf("41") + 1, line.indexOf("41") + 5).replace(
											" ", ""));
								}
							}
						} else if ((lineCode == 7)
								&& (batteryLog)) {
							currentPid = line.replace(" ", "");
							pid = "BAT";
						}

						// The default "0" never passes the length test. A new PID needs fewer than
						// five series, and addPid can still reject it.
						if ((pid.length() > 2)
								&& (!dataModel.snapshotPids.contains(pid))
								&& (dataModel.snapshotPids.size() < 5)) {
							Log.e("ICAR_DTC_LOGDATA", "adding pid parse: " + pid + " from: " + line);
							addPid(pid);
						}

						// Protocol 0 L05 lines skip decoding entirely. They only reach the MAF and
						// speed checks below, with value unchanged.
						if ((lineCode == 7)
								|| (protocol == 0)) {

							if ((lineCode == 7)
									&& (batteryLog)) {
								// Spaces, "L07" and "V" are stripped before parsing, so " 12.6V"
								// becomes 12.6. A value that fails to parse is recorded as 0.
								// Values are appended only when a BAT series and its value list
								// exist.
								currentPid = lineData.replace(" ", "");
								currentPid = currentPid.replace("L07", "");
								currentPid = currentPid.replace("V", "");

								try {
									value = Float.parseFloat(currentPid);
								} catch (Exception e) {
									Log.e("ICAR_DTC_LOGDATA", "NumberFormatException pid value : " + currentPid + " : " + e.getCause() );
									value = 0.0F;
								}

								if (dataModel.snapshotPids.indexOf("BAT") != -1) {
									if (dataModel.snapshotValues.size() > dataModel.snapshotPids.indexOf("BAT")) {
										dataModel.snapshotValues.get(dataModel.snapshotPids.indexOf("BAT")).add(Float.valueOf(value));
										addSample(dataModel.snapshotPids.indexOf("BAT"), value);
									}
								}
							}
						} else {
							// The decoded value goes to the series with this PID and to its slot's
							// sum and count. A PID without a series is decoded but not stored.
							value = dataModel.decoder.decodeResponse(ObdCommand.fromCommand(pid), line, true, protocol);

							int index = dataModel.snapshotPids.indexOf(pid);
							if (index != -1) {
								dataModel.snapshotValues.get(index).add(Float.valueOf(value));

								addSample(dataModel.snapshotPids.indexOf(pid), value);
							}

						}

						if (pid.contains(ObdCommand.MODE01_MAF_AIRFLOW.getCommand())) {
							mafSeen = true;
							lastMaf = value;
						}

						if (pid.contains(ObdCommand.MODE01_SPEED.getCommand())) {
							speedSeen = true;
							lastSpeed = value;
						}

						// A rate is computed only after both a MAF and a speed value have arrived
						// since the last rate, and only in logs whose L08 listed CON. The CON
						// series is added at most once. Every rate is appended to that series;
						// rates at speed 0 go to recordValue instead of the CON slot's average.
						if ((mafSeen) && (speedSeen) && (conSeen)) {
							if ((!conAdded) && (!dataModel.snapshotPids.contains("CON"))) {
								conAdded = true;
								addPid("CON");
							}

							float conValue = dataModel.calculateConsumptionRate(lastMaf, (int) lastSpeed);
							mafSeen = false;
							speedSeen = false;
							dataModel.snapshotValues.get(dataModel.snapshotPids.indexOf("CON")).add(Float
									.valueOf(conValue));
							if ((int) lastSpeed > 0) {
								addSample(dataModel.snapshotPids.indexOf("CON"), conValue);
							} else {
								recordValue(conValue);
							}

						}
						break;
					case 8:
						// Everything after the three-character type is the column list. contains
						// is used, so any column name holding "BAT" or "CON" matches.
						logData.columnList = line.substring(3, lineLength);
						String[] columns = logData.columnList.split(",");
						for (int i = 0; i < columns.length; i++) {
							if (columns[i].contains("BAT")) {
								batteryLog = true;
								Log.e("ICAR_DTC_LOGDATA", "Batterylog == true ");
							}
							if (columns[i].contains("CON")) {
								conSeen = true;
							}
						}
						break;
					case 9:
						try {
							// A pause mark is the current sample count of the first series. With
							// no series yet, get(0) throws, and the mark is skipped.
							logData.pauseMarks.add(Integer.valueOf(dataModel.snapshotValues.get(0).size()));
						} catch (IndexOutOfBoundsException e) {
							Log.e("ICAR_DTC_LOGDATA", "Failed adding L09 " + e);
						}

						for (seriesIndex = 0; seriesIndex < dataModel.snapshotValues.size(); seriesIndex++) {
							Log.e("ICAR_DTC_LOGDATA", "PAUSE: size " + seriesIndex + " : " + dataModel.snapshotValues.get(seriesIndex).size());
						}

						// A pause closes the current span in the same way a day change does.
						double duration = computeDuration(startTime, endTime);
						if (duration > 0.0D) {
							logData.totalSeconds += duration;
							startTimeSet = false;
						}
						break;
					case 10:
						Log.e("ICAR_DTC_LOGDATA", "Logfile protocol: " + lineData);
						logData.protocol = lineData;
						// The trimmed data must be an integer, otherwise parseInt throws. L03 and
						// L05 parsing depend on this value, so it has to appear before them to
						// take effect.
						protocol = Integer.parseInt(logData.protocol.trim());

						Log.e("ICAR_DTC_LOGDATA", "Logfile protocol: " +  dataModel.getProtocolName(true));

						break;
					case 11:
						if ((dataModel.snapshotValues != null) && (dataModel.snapshotValues.size() > 0)) {
							// A user mark records the first series' current sample count. It is
							// skipped when there is no series.
							logData.userMarks.add(Integer.valueOf(dataModel.snapshotValues.get(0).size()));
						}
						break;
					case 12:
						// After spaces are removed, the text from index 10 onward names the
						// series, and that series' last value is appended again.
						String pidIndexString = line.replace(" ", "");
						pidIndexString = pidIndexString.substring(10);
						int pidIndex = dataModel.snapshotPids.indexOf(pidIndexString);

						if (pidIndex != -1) {
							int valueSize = dataModel.snapshotValues.get(pidIndex).size();
							dataModel.snapshotValues.get(pidIndex).add(dataModel.snapshotValues.get(pidIndex).get(valueSize - 1));
						}

						break;
					case 81:
						// Serial text, as inserted in an L81 line by saveLogPart.
						logData.serial = lineData;
						Log.d("serialNumber", "got " + logData.serial);
						break;
					case 99:
						Log.e("ICAR_DTC_LOGDATA", "log end:  " + line.substring(3, lineLength));

						// Series holding exactly one value get a copy of it, so each of them ends
						// with two points.
						for (seriesIndex = 0; seriesIndex < dataModel.snapshotValues.size(); seriesIndex++) {
							if (dataModel.snapshotValues.get(seriesIndex).size() == 1) {
								dataModel.snapshotValues.get(seriesIndex).add(dataModel.snapshotValues.get(seriesIndex).get(0));
							}
						}

						double duration2 = computeDuration(startTime, endTime);

						if (duration2 > 0.0D) {
							logData.totalSeconds += duration2;
							Log.e("ICAR_DTC_LOGDATA", "log end total seconds:  " + logData.totalSeconds);
							startTimeSet = false;
						}
						break;
					default:
						break;
				}

				// In protocols 6 to 9, any line other than L03 or L07 flushes an open stored or
				// pending block. Since resetParseState starts both flags true, nothing is flushed
				// until an L03 block has opened. L05 lines dropped by the early returns above
				// never reach this point.
				if (((lineCode != 3) && (lineCode != 7))
						&& ((!storedComplete) || (!pendingDone))
						&& ((protocol >= 6) && (protocol <= 9))) {

					if (!storedComplete) {
						storedComplete = true;
						storedDtcCount = addStoredDtc(storedDtcCount);
					}

					if (!pendingDone) {
						pendingDone = true;
						pendingDtcCount = addPendingDtc(pendingDtcCount);
					}
				}
			}
		}
	}

	/**
	 * Parses the two-digit year at characters 6 to 8 of a time string.
	 *
	 * @param time
	 *            The full time string to parse.
	 * @return The year corresponding to the time string.
	 */
	public int parseYear(String time) {
		// Uses characters 6 and 7. It throws StringIndexOutOfBoundsException for text shorter than
		// 8 characters, and NumberFormatException for non-digits.
		return Integer.parseInt(time.substring(6, 8));
	}

	/**
	 * Parses the day at characters 10 to 12 of a time string.
	 *
	 * @param time
	 *            The full time string to parse.
	 * @return The day corresponding to the time string.
	 */
	public int parseDay(String time) {
		// Uses characters 10 and 11, so the text needs at least 12 characters.
		return Integer.parseInt(time.substring(10, 12));
	}

	/**
	 * Clears the accumulated results: series, marks, DTC texts and their duplicate lists,
	 * averages, battery flag, ECU minimum and protocol. New list objects replace the old ones, so
	 * anyone holding the old lists keeps the old data. logData's name and serial and
	 * maxValue/minValue are not touched.
	 */
	public void resetLogState() {
		dataModel.snapshotValues = new ArrayList();
		dataModel.snapshotPids = new ArrayList();


		logData.storedDtcs = new ArrayList();
		logData.storedDtcMarks = new ArrayList();
		logData.pendingDtcs = new ArrayList();
		logData.pendingDtcMarks = new ArrayList();
		logData.userMarks = new ArrayList();
		logData.pauseMarks = new ArrayList();


		samples = new ArrayList();
		pendingLines = new ArrayList();

		logData.startDateTime = null;
		logData.totalSeconds = 0.0D;
		logData.showsConsumption = false;
		logData.storedDtcText = "";
		logData.pendingDtcText = "";

		for (int i = 0; i < counts.length; i++) {
			counts[i] = 0;
		}

		for (int k = 0; k < sums.length; k++) {
			sums[k] = 0.0D;
		}

		sum = 0.0D;
		sampleCount = 0;
		hasSamples = false;
		pendingDtcList.clear();
		storedDtcList.clear();
		batteryLog = false;
		lowestEcuNum = 0xf1;
		protocol = 0;
	}

	/**
	 * Resets the per-line parsing state before a new log file is parsed.
	 */
	final void resetParseState() {
		storedDtcCount = 0;
		pendingDtcCount = 0;
		storedComplete = true;
		pendingDone = true;
		currentPid = "";
		value = 0.0F;
		lastSpeed = 0.0F;
		lastMaf = 0.0F;
		mafSeen = false;
		speedSeen = false;
		conSeen = false;
		storedMultiLine = false;
		pendingMultiLine = false;
		startTimeSet = false;
		conAdded = false;
		lineType = "";
		lineData = "";
		headerOffset = 0;
		logStartDay = 0;
		logStartYear = 0;
	}

	/**
	 * Returns whether or not the specified log file has a matching precomputed
	 * file in the appropriate directory.
	 *
	 * @param fileName
	 *            The name of the log to check for a matching precomputed file
	 */
	final boolean hasPrecomputed(String fileName) {
		// Creates logdata_pre/ if it is missing, then reports whether fileName exists there.
		File precomputedLoc = new File(dataModel.appFilesDir.getPath() + "/logdata_pre/");

		if (!precomputedLoc.exists()) {
			if (precomputedLoc.mkdirs()) {
				Log.e("ICAR_DTC_LOGDATA", "created precomputed directory ");
			} else {
				Log.e("ICAR_DTC_LOGDATA", "FAILED to create precomputed directory ");
			}
		}

		return new File(dataModel.appFilesDir.getPath() + "/logdata_pre/", fileName).exists();
	}



	private void addPid(String pid) {
		// Rejects any PID whose trimmed form starts with "0101", any other PID than BAT or CON
		// under protocol 0, and any PID not starting with "01" other than BAT or CON. Example:
		// under protocol 6, "010C" is accepted and "0101" is rejected.
		if ((pid.trim().startsWith("0101") || ((protocol == 0) && (!pid.contains("BAT")) && (!pid
				.contains("CON"))))
				|| ((!pid.startsWith("01")) && (!pid.contains("BAT")) && (!pid.contains("CON")))) {
			return;
		}

		dataModel.snapshotPids.add(pid);
		Log.e("ICAR_DTC_LOGDATA", "addPidToLists " + pid);
		// Every accepted PID gets an empty value list at the same index, which keeps snapshotPids
		// and snapshotValues parallel.
		ArrayList values = new ArrayList();
		dataModel.snapshotValues.add(values);

		// When BAT arrives as the second series, it is swapped into slot 0 together with its sums
		// and counts. Example: ["010C"] then BAT gives ["BAT", "010C"].
		if (dataModel.snapshotValues.size() == 2
				&& pid.contains("BAT")
				&& dataModel.snapshotPids.indexOf("BAT") == 1) {
			Collections.swap(dataModel.snapshotPids,1,0);
			Collections.swap(dataModel.snapshotValues,1,0);
			double sum0 = sums[0]; sums[0] = sums[1]; sums[1] = sum0;
			int count0 = counts[0]; counts[0] = counts[1]; counts[1] = count0;
		}


	}

	/**
	 * Computes the difference in seconds of the specified start and end time
	 * strings.
	 *
	 * @param start
	 *            The time the log started recording.
	 * @param end
	 *            The time the log ended.
	 * @return The difference between the two times, in seconds.
	 */
	private double computeDuration(LogLineHolder start, LogLineHolder end) {
		if ((start.text == null)
				|| (end.text == null)
				|| (start.text.length() <= 0)
				|| (end.text.length() <= 0)) {
			return 0.0D;
		}

		String first = start.text.trim();

		int hourFirst = Integer.parseInt(first.substring(0, 2)) * 60 * 60;
		int minsFirst = Integer.parseInt(first.substring(2, 4)) * 60;
		int secondFirst = Integer.parseInt(first.substring(4, 6));

		int totalSecondsFirst = hourFirst + minsFirst + secondFirst;
		Log.e("ICAR_DTC_LOGDATA", "first totalSecondsFirst: " + totalSecondsFirst);

		String last = end.text.trim();

		int hourLast = Integer.parseInt(last.substring(0, 2)) * 60 * 60;
		int minsLast = Integer.parseInt(last.substring(2, 4)) * 60;
		int secondsLast = Integer.parseInt(last.substring(4, 6));

		int totalSecondsLast = hourLast + minsLast + secondsLast + 3;

		float totalSeconds = totalSecondsLast - totalSecondsFirst;
		Log.e("ICAR_DTC_LOGDATA", "first: " + start.text + " : " + totalSecondsFirst + "  last: " + end.text + " : "
				+ totalSecondsLast);
		Log.e("ICAR_DTC_LOGDATA", "totalSeconds " + totalSeconds + " min: " + totalSeconds / 60.0F);

		// Emptying both texts makes a repeat call return 0, so a span cannot be added to
		// totalSeconds twice.
		start.text = "";
		end.text = "";

		return totalSeconds;
	}

	/**
	 * Adds a pending DTC to the pending list, if the specified DTC has not
	 * already been added.
	 *
	 * @param oldDtcCount
	 *            The size of {@link LogEntry#pendingDtcs} at the previous addition
	 * @return The size of {@link LogEntry#pendingDtcs} after this method's
	 *         execution
	 */
	private int addPendingDtc(int oldDtcCount) {
		String stringDtcs = logData.pendingDtcText.trim();
		logData.pendingDtcText = "";

		boolean ispresent = false;
		for (int i = 0; i < pendingDtcList.size(); i++) {
			if (((String) pendingDtcList.get(i)).contains(stringDtcs)) {
				ispresent = true;
			}
		}

		if ((stringDtcs.length() > 0)
				&& (!ispresent)) {
			pendingDtcList.add(stringDtcs);

			Log.e("ICAR_DTC_LOGDATA", "PENDING ADD: " + stringDtcs);
			dataModel.storeDtcs(stringDtcs, "47",true);

			// When logData.pendingDtcs has grown since the previous call, the first series' current
			// sample count is recorded once in logData.pendingDtcMarks.
			if ((logData.pendingDtcs.size() != oldDtcCount) && (dataModel.snapshotValues != null)
					&& (dataModel.snapshotValues.size() > 0)) {
				if (!logData.pendingDtcMarks.contains(dataModel.snapshotValues.get(0).size())) {
					logData.pendingDtcMarks.add(Integer.valueOf(dataModel.snapshotValues.get(0).size()));
				}
			}

			oldDtcCount = logData.pendingDtcs.size();
		}

		return oldDtcCount;
	}

	/**
	 * Adds a stored DTC to the stored list, if the specified DTC has not
	 * already been added.
	 *
	 * @param oldDtcCount
	 *            The size of {@link LogEntry#storedDtcs} at the previous addition
	 * @return The size of {@link LogEntry#storedDtcs} after this method's
	 *         execution
	 */
	private int addStoredDtc(int oldDtcCount) {
		// Same rules as addPendingDtc, using storedDtcText, storedDtcs and storedDtcMarks.
		String stringDtcs = logData.storedDtcText.trim();
		logData.storedDtcText = "";

		boolean ispresent = false;
		for (int i = 0; i < storedDtcList.size(); i++) {
			if (((String) storedDtcList.get(i)).contains(stringDtcs)) {
				ispresent = true;
			}
		}

		if ((stringDtcs.length() > 0)
				&& (!ispresent)) {
			dataModel.storeDtcs(stringDtcs, "43", true);
			storedDtcList.add(stringDtcs);

			if ((logData.storedDtcs.size() != oldDtcCount) && (dataModel.snapshotValues != null)
					&& (dataModel.snapshotValues.size() > 0)) {
				if (!logData.storedDtcMarks.contains(dataModel.snapshotValues.get(0).size())) {
					logData.storedDtcMarks.add(Integer.valueOf(dataModel.snapshotValues.get(0).size()));
				}
			}
			oldDtcCount = logData.storedDtcs.size();
		}

		return oldDtcCount;
	}

	public void loadLog(ICarDTCMainActivity activity, int selector) {
		// The dialog is created before the task starts, and stored in the public field so it
		// exists when the task runs.
		progressDialog = new ProgressVisibilityDialog(dataModel.context, View.VISIBLE, View.GONE);

		LogLoaderTask logLoadTask = new LogLoaderTask(this, activity);
		String[] params = { "" + selector };

		logLoadTask.execute(params);
	}

	public boolean hasLogFile(String fileName) {

		boolean has = false;

		Log.d("filenames", "Checking " + fileName );

		// Listing refreshes fileNames and fileSizes as a side effect. A null or empty listing
		// gives false.
		String[] files = listLogFileNames();
		if ( files != null && files.length > 0) {


			for( String file : files ) {
				Log.d("filenames", "comparing to " + file );

				if(file.equals(fileName)) {
					has = true;
				}
			}
		}
		return has;
	}

	/**
	 * Returns sums / counts for one slot. Example: sums[1] = 30 and counts[1] = 4 give 7.5. An
	 * index past the arrays, or a slot with no samples, gives 0.
	 */
	public float getAverageAt(int index) {
		if ((index < sums.length) && (index < counts.length)) {
			float average = 0.0F;
			if (counts[index] != 0) {
				average = (float) sums[index] / counts[index];
			} else {
				Log.e("ICAR_DTC_LOGDATA", "GetAverage divide by zero");
			}
			return average;
		}
		return 0.0F;
	}

	/**
	 * No bounds check: index must be 0 to 4, at the same position as the series in snapshotPids.
	 */
	void addSample(int index, float value) {
		sums[index] += value;
		counts[index] += 1;
	}

	/**
	 * Feeds the overall min, max and mean, kept separately from the per-slot averages.
	 * parseLogLine uses it for consumption rates taken at speed 0.
	 */
	public void recordValue(float value) {
		hasSamples = true;
		if (value > maxValue) {
			maxValue = value;
		}
		if (value < minValue) {
			minValue = value;
		}
		sum += value;
		sampleCount += 1;
	}

	public float getMax() {
		return maxValue;
	}

	public float getMin() {
		return minValue;
	}

	/**
	 * Returns sum / sampleCount, or 0 when no value was recorded.
	 */
	public float getMeanValue() {
		float mean = 0.0F;
		if (sampleCount != 0) {
			mean = (float) sum / sampleCount;
		} else {
			Log.e("ICAR_DTC_LOGDATA", "GetAverage divide by zero");
		}
		return mean;
	}
}
