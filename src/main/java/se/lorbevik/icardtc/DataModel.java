package se.lorbevik.icardtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lorbevik.icardtc.database.IcdtcDatabaseHelper;
import se.lorbevik.icardtc.database.ParameterDatabaseHelper;

public class DataModel {

	// Location lookup used when new fault codes are found
	public static LocationTracker notifier;

	// Lowest (engine) ECU number seen in responses
	public static int lowestEcu;

	/**
	 * Set once by getInstance and never cleared, so every caller shares one model for the life of
	 * the process; the public no-argument constructor does not touch it.
	 */
	private static DataModel instance;

	// Data save dirs
	public static String dtcSaveDir = "/dtcSave/";
	/**
	 * Both directory names begin and end with a slash because every file method builds its path by
	 * plain concatenation: appFilesDir path, then this directory, then the file name.
	 */
	public static String snapshotDir = "/dtcSnapshot/";

	public boolean enabled;
	/**
	 * Raw text of the last accepted 0101 reply, kept by processMessage and parsed later when
	 * startScan calls parseReadiness; it stays null until such a reply arrives, which
	 * parseReadiness tolerates.
	 */
	public String pid0101Response;
	public int currentPid;

	// Validation status for timer graphs
	public Boolean[] validArray;

	// Keep track of nr of times in a row we got empty or invalid data
	public Integer[] noDataFailCounts;

	private int storedDtcCheck;
	private int pendingDtcCheck;
	/**
	 * Counts replies that came back blank and were replaced by the previous value. Only that path
	 * changes it: once it is above 25 the next blank reply resets it to 0, raises alert 8 and is
	 * then counted, so it restarts at 1.
	 */
	private int emptyMessageCount;

	// Graph statistics
	private double sampleSum;
	private int sampleCount;
	private boolean sampling;

	/**
	 * Built together with validArray by createValidationArrays, one slot per selected PID;
	 * areArraysReady compares its length with the other arrays.
	 */
	public Integer[] ecuFailCounts;

	// Hex values for timer graphs
	public String[] pidHexArray;

	public boolean ready;
	public boolean connected;
	protected boolean searching;

	// Flag indicating that every response is accepted as is
	public boolean waitingResponse;

	public boolean tested;
	public String deviceName;
	public String deviceAddress;
	public boolean dataReady;
	public boolean connectionLost;
	public ICarDTCMainActivity activity;
	public boolean genericInterface;
	public boolean scanRequested;
	public boolean connectRequested;
	public int scanMode;
	public boolean reconnectNeeded;
	public boolean exiting;
	public boolean showDebugDialogs;
	public static int initCountdown;
	public boolean hasMaf;
	public boolean hasSpeed;
	public String customPid;
	public String obdStandard = "";
	public boolean splashHandled;

	// Last list of gauge items
	public ArrayList<PidSummary> unitList;

	public boolean dynamicMode;

	/**
	 * 24 entries, one per bit of the second to fourth data bytes of a 0101 reply, most significant
	 * bit first; index 4 picks spark or compression tests in getReadinessItems. Null until
	 * parseReadiness sees a non-zero value, and reset sets it back to null.
	 */
	private int[] readinessBits = null;

	// PID descriptions and PID info
	public ArrayList<ArrayList<String>> pidDescriptions = new ArrayList();
	/**
	 * Indexed by PID number: the placeholder put at index 0 by the constructor and resetPids means
	 * that after parseSupportBits appends range 0100, pids.get(12) is PID 0x0C with command 010c.
	 * pidDescriptions gets one row per setPidDescription call and getGaugeItems reads it by PID
	 * number, so that lookup lines up only when rows were appended for PIDs 0, 1, 2 and so on
	 * without gaps.
	 */
	public ArrayList<PidInfo> pids = new ArrayList();

	// Names of the extra sensors (battery, consumption)
	public ArrayList gaugeNames = new ArrayList();

	// Selected extra sensors (0 = battery, 1 = consumption)
	public ArrayList<Integer> extraSensors = new ArrayList();

	// Selected PID numbers
	public ArrayList<Integer> pidNumbers = new ArrayList();

	// Supported freezeframe PIDs list
	public ArrayList supportedPids = new ArrayList();

	// Supported freezeframe PIDs description list (0200)
	public ArrayList freezeFramePids = new ArrayList();

	// Freeze DTC
	public String freezeDtc = "";

	// PID range support flags
	public boolean support0120 = false;
	/**
	 * These range flags, with support0120, are set by parseSupportBits when the last bit of the
	 * previous 32-PID range is 1, meaning the next range query is answered; resetPids clears all
	 * six.
	 */
	public boolean support0140 = false;
	public boolean support0160 = false;
	public boolean support0180 = false;
	public boolean support01A0 = false;
	public boolean support01C0 = false;

	// Freezeframe pids support flag (0200)
	public boolean ecuDataFlag = false;

	// Supported 0100 bits in a string
	public String supportBits = new String();

	// Status message
	public String statusText = "";

	// Current protocol
	public int protocol = 0;

	private String pendingText = "";
	/**
	 * 2 until a 0101 reply is parsed and again after reset; parseReadiness sets 1 once any ECU's
	 * first data byte is 128 or more and keeps it at 1, otherwise 0.
	 */
	private int headerMode = 2;
	/**
	 * dtcTotal and the stored and pending counts are recomputed from the live lists at the end of
	 * storeDtcs; lastDtcTotal is the total at the last notice, so a new notice fires only when the
	 * total grows past it.
	 */
	private int dtcTotal = 0;
	private int lastDtcTotal = 0;
	private int storedDtcCount = 0;
	private int pendingDtcCount = 0;
	private String vinText = "";
	public boolean vinAvailable;
	/**
	 * Outcome of the last reply handled by processMessage, read through isResponseOk; several
	 * branches leave it unchanged, so it can still hold an earlier reply's outcome.
	 */
	private boolean responseOk = false;

	// Statistics containers
	public float[] maxValues = new float[] {-10000, -10000, -10000, -10000, -10000};
	/**
	 * minValues, maxValues, sums and sampleCounts have five slots, one per gauge position. The
	 * extreme starting values make the first sample replace both max and min, e.g. a first reading
	 * of 12.4 becomes both; the update methods ignore positions 5 and up.
	 */
	public float[] minValues = new float[] {10000, 10000, 10000, 10000, 10000};
	private double[] sums = new double[] {0, 0, 0, 0, 0};
	private int[] sampleCounts = new int[5];

	// Graph data container
	public ArrayList<XYSeries> graphSeries = new ArrayList(); // Graph arrays, one per gauge
	public String[] monitorPids = new String[] {"010C", "010D", "0110", "0105", "010F"};
	/**
	 * Filled together by loadSnapshot, so index k of snapshotValues holds the samples of
	 * snapshotPids.get(k); keys containing BAT or CON stand for the extra sensors in
	 * getSnapshotUnits.
	 */
	public ArrayList<String> snapshotPids = new ArrayList(); // Snapshot descriptions
	public ArrayList<ArrayList<Float>> snapshotValues = new ArrayList(); // Snapshot data

	// Modes
	public int mode = 0; // 1 = log running, 3 = log paused, 5 = battery log done

	public float startValue = 0;
	public float endValue = 0;

	// Log settings
	public boolean autoSave = true;
	public String lastTitle = "";
	public boolean flashLog = false;
	public boolean snapshotFlag = false;
	public int counter = 0;
	public boolean logCloseHandled;
	public boolean logInFlash;

	// Intermediate DTC response components
	private boolean readDtcPending = false;
	/**
	 * While a log runs on CAN, readDtcPending and readPendingPending mark a multi-frame DTC reply
	 * whose last frame has not arrived. Its lines wait in dtcBuffer or pendingDtcBuffer until a
	 * line classified as neither first nor consecutive frame, or a reply to another command,
	 * flushes them into storeDtcs.
	 */
	private boolean readPendingPending = false;
	private String dtcBuffer = "";
	private String pendingDtcBuffer = "";

	// Replay controls
	public boolean logActive = false;
	public boolean logEnabled = true;
	public boolean paused = false;
	public String sessionName = "";
	/**
	 * elapsedMillis adds the wall-clock time between successive updateGraphs calls, and
	 * lastUpdateTime holds the previous call's time; resetGraphs sets elapsedMillis to 0.
	 */
	public long elapsedMillis = 0;
	private long lastUpdateTime = 0;
	private long nowTime = 0;

	/**
	 * Both start at 0 and addSample only moves them outward, so lowValue stays 0 unless a negative
	 * sample comes in, and peakValue stays 0 unless a positive one does.
	 */
	private float peakValue = 0;
	private float lowValue = 0;
	private float unusedFloat = 0;

	// Consumption calculation
	private float consumptionHistory[] = new float[3];
	/**
	 * Shared by calculateConsumption and calculateConsumptionRate: the three newest rates with the
	 * newest at index 0, a counter that stops growing at 3, and the last accepted rate that
	 * replaces readings above 100.
	 */
	private int consumptionSamples = 0;
	private float consumptionSum = 0;
	private float lastConsumption = 0;
	public boolean consumptionEnabled;
	public int consumptionSlot;

	public boolean autoReconnect = true;

	// File management
	public File appFilesDir = null;

	// Handler for sending messages and data to UI
	public Handler handler;

	// Application context
	public Context context;

	// Parameter data container
	HashMap responses;

	// Fault codes
	public ArrayList storedDtcs;
	/**
	 * Both lists hold codes built in storeDtcs from the ObdUtils.getDtcPrefix text plus three hex
	 * digits; storeDtcs never adds a duplicate, and reset replaces both with new empty lists.
	 */
	public ArrayList pendingDtcs;

	// Log data manager
	public LogDataManager dataStore;

	// Value decoder
	public ObdValueParser decoder;

	// Language setting
	public String language;

	/**
	 * Leaves every field at its declared value, so handler, context, responses and the DTC lists
	 * stay null and any method that sends an alert or reads the map throws NullPointerException on
	 * such an instance.
	 */
	public DataModel() {
	}

	/**
	 * Builds the shared instance once, from getInstance: preloads the reply map, readies both
	 * SQLite databases, then creates the log manager, five graph series, the index-0 placeholder
	 * PID and the decoder.
	 */
	private DataModel(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;

		appFilesDir = this.context.getExternalFilesDir(null);

		// Add every command with an empty value to the response map
		responses = new HashMap();
		// Every known command starts with an empty reply, so getResponse returns an empty string
		// rather than null before the adapter answers, and the blank-reply path in processMessage
		// always finds a previous value.
		for (ObdCommand command : ObdCommand.values()) {
			responses.put(command.getCommand(), "");
		}

		storedDtcs = new ArrayList();
		pendingDtcs = new ArrayList();

		IcdtcDatabaseHelper openHelper = IcdtcDatabaseHelper.getInstance(this.context);

		// Read the installed database versions
		SharedPreferences prefs_dtc = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
		// The stored versions are loaded into the helpers' static dbVersion fields before
		// prepareDatabase runs, and are raised to 4 and 18 only after a call reports a change; 0
		// is used when nothing was stored yet.
		IcdtcDatabaseHelper.dbVersion = prefs_dtc.getInt("db", 0);

		ParameterDatabaseHelper.dbVersion = prefs_dtc.getInt("db_param", 0);

		Log.d("alex db boot ver check", "Loaded DBver" + IcdtcDatabaseHelper.dbVersion);
		Log.d("alex db boot ver check", "File DBver4");

		Log.d("alex db boot ver check", "Loaded ParaDBver" + ParameterDatabaseHelper.dbVersion);
		Log.d("alex db boot ver check", "File ParaDBver18");

		// An IOException from either preparation is only logged and construction carries on,
		// leaving that database's stored version as it was.
		try {
			boolean changed = openHelper.prepareDatabase();

			if (changed) {
				SharedPreferences.Editor editor = prefs_dtc.edit();
				editor.putInt("db", 4);
				editor.commit();
			} else {
				Log.d("alex db", "No need to copy dbA...");
			}
		} catch (IOException e) {
			Log.i("*** select ", e.getMessage());
		}
		ParameterDatabaseHelper paramHelper = ParameterDatabaseHelper.getInstance(this.context);
		try {
			boolean changed = paramHelper.prepareDatabase();

			if (changed) {
				SharedPreferences.Editor editor = prefs_dtc.edit();
				editor.putInt("db_param", 18);
				editor.commit();
			} else {
				Log.d("alex db", "No need to copy dbAP...");
			}
		} catch (IOException e) {
			Log.i("*** select ", e.getMessage());
		}
		Log.d("alex after copying if done", "...");
		Log.d("alex db boot ver check", "Loaded DBver" + IcdtcDatabaseHelper.dbVersion);
		Log.d("alex db boot ver check", "File DBver4");

		Log.d("alex db boot ver check", "Loaded ParaDBver" + ParameterDatabaseHelper.dbVersion);
		Log.d("alex db boot ver check", "File ParaDBver18");

		// LogDataManager receives this instance before the graph series, placeholder PID and
		// decoder below exist.
		dataStore = new LogDataManager(this);

		// Add 5 graph series
		for (int i = 0; i < 5; i++) {
			graphSeries.add(new XYSeries("", i));
		}

		// Placeholder at index 0 so that list index equals PID number once range 0100 is appended;
		// isConnected treats a size of at least 2 as having real PIDs.
		PidInfo newPid = new PidInfo();
		newPid.selected = true;
		pids.add(newPid);

		decoder = new ObdValueParser();
		protocol = 0;

		// Upper bound for ECU addresses: parseSupportBits and parseReadiness lower it to the
		// smallest address that answers, and filterByEcu then keeps only that ECU's lines. It is
		// static and reset does not restore it.
		lowestEcu = 240;

		language = Locale.getDefault().getLanguage();

		Log.e("ICDataModel", "LOCALE: " + language.trim());
	}

	/**
	 * Creates the instance on the first call only; later calls ignore both arguments and return
	 * the same object, so the first handler and context stay in use.
	 */
	public static DataModel getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new DataModel(context, handler);
		}
		return instance;
	}

	/**
	 * Posts message code 5 to the UI handler with the alert number under the ALERTMESSAGE key; the
	 * handler must already be set, which only the private constructor does.
	 */
	public void sendAlert(int alertCode) {

		Log.e("ICDataModel", "MODEL FEEDBACK!!! " + alertCode);

		Message msg = handler.obtainMessage(5);
		Bundle b = new Bundle();
		b.putInt("se.lorbevik.icardtc.ALERTMESSAGE", alertCode);
		msg.setData(b);

		handler.sendMessage(msg);
	}

	// Alert including the command that failed
	public void sendAlertWithQuestion(int alertCode, String commandFailQuestion) {

		Log.e("ICDataModel", "MODEL FEEDBACK!!! " + alertCode);

		// Same message code 5 as sendAlert, with the failed command text added under
		// FAILEDQUESTION; validateValue uses it for alert 19.
		Message msg = handler.obtainMessage(5);
		Bundle b = new Bundle();
		b.putInt("se.lorbevik.icardtc.ALERTMESSAGE", alertCode);
		b.putString("se.lorbevik.icardtc.FAILEDQUESTION", commandFailQuestion);
		msg.setData(b);

		handler.sendMessage(msg);
	}

	/**
	 * True for any non-empty text free of NO DATA, the 7F 01 12 and 7F 02 to 7F 09 negative
	 * replies, SEARCHING..., STOPPED and -99999, and not exactly a dash or question mark; 41 0C 1A
	 * F8 passes, 7F 01 12 fails. It first rebuilds the validation arrays when their size no longer
	 * matches pidNumbers, which zeroes every fail count.
	 */
	public boolean hasValidData(String command) {

		if (validArray == null || validArray.length != pidNumbers.size()) {
			createValidationArrays();
		}

		if (command.length() > 0
				&& !command.contains("NO DATA")
				&& !command.contains("7F 01 12")
				&& !command.contains("7F 02")
				&& !command.contains("7F 03")
				&& !command.contains("7F 04")
				&& !command.contains("7F 05")
				&& !command.contains("7F 06")
				&& !command.contains("7F 07")
				&& !command.contains("7F 08")
				&& !command.contains("7F 09")
				&& !command.contains("SEARCHING...")
				&& !command.contains("STOPPED")
				&& !command.contains("-99999")
				&& !command.equals("-")
				&& !command.equals("?")) {
			return true;
		}
		return false;
	}

	/**
	 * Process a message from the adapter: the sent command, a carriage return and the response.
	 */
	public void processMessage(String message) {

		// The message is the sent command, a carriage return, the reply and one final character
		// that gets dropped. STOPPED anywhere ends handling with alert 18 and stores nothing, and
		// a message with no carriage return is ignored.
		if (message.contains("STOPPED")) {
			this.sendAlert(18);
		} else if (message.contains("\r")) {

			// For 010C, a carriage return, 41 0C 1A F8, CR LF and one trailing character,
			// commandSent is 010C and returnMessage becomes 41 0C 1A F8 after the trim below.
			String commandSent = message.substring(0, message.indexOf((char) 13));
			String received = message.substring(message.indexOf((char) 13) + 1, message.length() - 1);

			// Set afresh for every message, so flashLog is true only while handling the
			// LOG_GET_FLASH reply; filterByEcu uses it to choose the logged protocol and ECU
			// limit.
			if (commandSent.equals(ObdCommand.LOG_GET_FLASH.getCommand())) { // if we started a loading of a flashlog
				flashLog = true;
			} else {
				flashLog = false;
			}

			// Replies to these variable commands are stored and looked up under the base text, so
			// ATSC12 is kept under ATSC and ATLGf05 under ATLGf.
			if (commandSent.startsWith("ATSC")) { // ATSC is dynamic, so store it under its base command
				commandSent = "ATSC";
			}
			if (commandSent.startsWith("ATLGf0")) { // if logging a specific file
				commandSent = "ATLGf";
			}

			// Unknown text maps to NO_VALUE, which the ATTW check below relies on; the enum drives
			// all parsing, while the reply is stored under commandSent.
			ObdCommand command = ObdCommand.fromCommand(commandSent);
			String returnMessage = received.trim();

			Log.e("ICDataModel", "SENT_MESSAGE: " + command + "(" + commandSent + ") ### Contents: " + returnMessage);
			Log.e("ICDataModel", "------------------------------------------");

			// A custom ATTW command can't be matched to a command, so match it by part of the string
			if (command.equals(ObdCommand.NO_VALUE) && commandSent.contains("ATTW")) {
				command = ObdCommand.TIME_WRITE;

				ICarDTCMainActivity.logToFile("special ATTW Enum bypass");
			}

			// On CAN, store buffered DTC responses once another command is answered
			if (protocol >= 6 && protocol <= 9) {

				// A reply to any other command ends a buffered DTC read, so the gathered lines are
				// stored and the pending flag cleared; storedDtcCheck and pendingDtcCheck record
				// the list sizes after the flush.
				if (!command.equals(ObdCommand.READ_DTC) && readDtcPending && dtcBuffer.length() > 0) {
					storeDtcs(dtcBuffer, "43", false);
					dtcBuffer = "";
					storedDtcCheck = storedDtcs.size();
					readDtcPending = false;
				}
				if (!command.equals(ObdCommand.READ_PENDING) && readPendingPending && pendingDtcBuffer.length() > 0) {
					storeDtcs(pendingDtcBuffer, "47", false);
					pendingDtcBuffer = "";
					pendingDtcCheck = pendingDtcs.size();
					readPendingPending = false;
				}
			}

			// While waitingResponse is set, every reply is stored unfiltered under commandSent and
			// counted as OK, and none of the parsing below runs.
			if (waitingResponse) {
				responseOk = true;
				responses.put(commandSent, returnMessage);
			} else if (!returnMessage.contains("UNABLE") && !returnMessage.contains("ERROR")) {

				// Replies containing any character outside this class are treated as corrupted:
				// responseOk turns false and the map keeps the previous value.
				if (returnMessage.matches("[a-\u00f6A-z0-9 \\- \\:  \\> \\, \t\r\n?.]*")) {
					Log.e("TAG", "MESSAGE OK");

					// A timeout stores the command text itself as the reply and counts as OK;
					// nothing else is parsed.
					if (returnMessage.contains("TIMEOUT")) {
						responseOk = true;
						responses.put(commandSent, commandSent);
						Log.e("TAG", "MESSAGE TIMEOUT");
					} else {

						// A bare question-mark reply skips all parsing and goes to the DUMMY
						// branches near the end, after which it is stored like any other reply.
						if (!returnMessage.equals("?")) {

							// Lines are split on CR LF; log transfer replies keep every line, all
							// others pass through filterLines, which can shrink the reply to one
							// AT line or to nothing.
							ArrayList responseLines = new ArrayList(Arrays.asList(returnMessage.split("\r\n")));

							// Filter out unwanted lines
							if (!commandSent.equals(ObdCommand.LOG_GET_FLASH.getCommand())
									&& !commandSent.equals(ObdCommand.LOG_GET.getCommand())
									&& !commandSent.equals(ObdCommand.LOG_GET_FLASH_INFO.getCommand())) {
								responseLines = filterLines(responseLines);
							}

							// Filter out lines from non-engine ECUs
							if (mode != 1 && mode != 3 && isPidCommand(command)) {
								// Only PID replies outside logging modes 1 and 3 are cut to the
								// engine ECU's lines; DTC, support-range and 0101 replies keep
								// every ECU.
								responseLines = filterByEcu(responseLines, flashLog);
							}

							// The rebuilt response ends with CR LF whenever a line is left, and is
							// empty when none is.
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < responseLines.size(); i++) {
								sb.append(((String) responseLines.get(i)).toString());
								sb.append("\r\n");
							}
							String response = sb.toString();

							// Validation runs unless a log is running; a failed check returns
							// before storing, so the map keeps the last good value.
							if (mode != 1) {

								ICarDTCMainActivity.logToFile("Checking message" + response);

								if (commandSent.startsWith("01") && commandSent != "0101") { // live data requests

									String pidSent = null;
									int messagePid = -99999;

									// find which selected pid is being answered
									for (int i = 0; i < pidNumbers.size(); i++) {

										// Live replies are matched to a gauge position by
										// comparing commandSent with getPidHex, which is
										// uppercase, so 010C matches a selected PID 12 while 010c
										// would not.
										pidSent = getPidHex(i).trim().toString();

										if (commandSent.equals(pidSent)) {
											messagePid = i; // list position, not the pid number
											break;
										} else {
											pidSent = null;
										}
									}

									// -99999 means the PID is not a selected gauge; such replies
									// skip the fail counting and go on to be stored.
									if (messagePid != -99999) {

										// While the PID dialog is open neither branch runs. A good
										// reply zeroes this position's fail count and resets the
										// activity's counter; a bad one increments the count,
										// raises alert 13 and returns.
										if (!ICarDTCMainActivity.pidDialogOpen && hasValidData(response)) {
											ICarDTCMainActivity.logToFile("the pid " + messagePid + " is GOOD " + pidSent);

											ICarDTCMainActivity.resetNoDataCount("icdata");
											ICarDTCMainActivity.stopTimers();

											noDataFailCounts[messagePid] = 0;

										} else if (!ICarDTCMainActivity.pidDialogOpen) {

											noDataFailCounts[messagePid]++;

											ICarDTCMainActivity.logToFile(messagePid + " is BAD " + pidSent + " Fails: " + noDataFailCounts[messagePid]);
											Log.d("alexnodatafail", "the pid " + messagePid + " is BAD " + pidSent + " no of fails: " + noDataFailCounts[messagePid]);

											this.sendAlert(13); // alert the calling activity for a validation issue
											return;
										}
									}

								} else if (!hasValidData(response)) {

									// Other replies that fail the check raise alert 13 and are
									// dropped, unless the sent command contains one of these
									// texts; then the no-data reply is let through and stored.
									if (!commandSent.contains("ATTW")
											&& !commandSent.contains("ATLS")
											&& !commandSent.contains("RUNNING")
											&& !commandSent.contains("PAUSE")
											&& !commandSent.contains("STOPPED")) {

										ICarDTCMainActivity.logToFile("non-realtime no data!" + commandSent + ":" + response);

										this.sendAlert(13); // alert the calling activity for a validation issue
										return;
									}

									// Allow this possible no data message
									ICarDTCMainActivity.logToFile("Allowed no data!" + commandSent + ":" + response);
									ICarDTCMainActivity.resetNoDataCount("allowed");
								}
							}

							// use last response if the message comes in empty, except for some specific commands
							if (isEmptyResponse(response, command) && command != ObdCommand.LOG_PAUSED
									&& command != ObdCommand.LOG_RESUMED
									&& command != ObdCommand.LOG_STOPPED
									&& command != ObdCommand.TIME_WRITE
									&& command != ObdCommand.TIME_READ
									&& !commandSent.contains("ATTW")
									&& command != ObdCommand.PID_0101
									&& command != ObdCommand.BATTERY_LOG_DONE) {

								// Never null here, since the constructor preloads every command.
								// The previous value is read under the enum's command text but
								// written back under commandSent, and an empty previous value
								// becomes 0.
								String prevValue = (String) responses.get(command.getCommand());

								if (prevValue.trim().equals("")) {
									prevValue = "0";
								}

								// Above 25 the counter restarts and alert 8 is raised instead of
								// storing; either way the method returns before decoding.
								if (emptyMessageCount > 25) { // too many empty messages in a row
									emptyMessageCount = 0;
									sendAlert(8);
								} else {
									responses.put(commandSent, prevValue);
								}

								emptyMessageCount++;

								Log.e("ICDataModel", "Empty message, using previous response. " + emptyMessageCount + " engine ECU num: " + lowestEcu + " : " + response);
								ICarDTCMainActivity.logToFile("Empty message, using prev " + emptyMessageCount + " engine ECU num: " + lowestEcu + " : " + response);
								return;
							}

							float value;
							boolean addValue;

							// check if the response is a pid value that needs decoding
							if (!response.contains("41") && !response.contains("42")
									|| protocol == 0
									|| command == ObdCommand.READ_PENDING
									|| command == ObdCommand.READ_DTC
									|| command == ObdCommand.GET_PROTOCOL
									|| command == ObdCommand.GET_VIN
									|| command == ObdCommand.STATUS_CHECK
									|| command == ObdCommand.TIME_READ
									|| command == ObdCommand.TIME_WRITE
									|| commandSent.contains("ATTW")
									|| command == ObdCommand.LOG_GET_FLASH_INFO
									|| response.contains("L01")
									|| command == ObdCommand.PID_011C) {

								// Replies without 41 or 42, any reply before a protocol is known,
								// and the listed commands are not decoded as numbers; the switch
								// below handles them and returnMessage keeps the reply text.
								addValue = false;
								value = 0;

							} else {

								// The mode byte is read at a fixed offset for the protocol from
								// the reply with spaces removed: 1 decodes as a Mode 01 value, 2
								// as Mode 02 freeze-frame data, anything else as a failed decode.
								int responseType = getResponseMode(response.replace(" ", ""), false); // check what mode we got

								if (responseType == 1) {
									value = decoder.decodeResponse(command, response, true, protocol);
								} else if (responseType == 2) {
									value = decoder.decodeResponse(command, response, false, protocol);
								} else {
									value = -99999;
								}

								// The decoder returns -99999 on failure; on success the number
								// replaces the reply text, so a decoded 850 is stored as 850.0.
								if (value != -99999) {
									returnMessage = Float.toString(value);

									// While a log runs the value goes to every gauge position
									// showing this PID: 010D gives 0x0D = 13, and each i with
									// pidNumbers.get(i) equal to 13 is updated. Otherwise
									// updateStatistics does its own search.
									if (mode == 1) {
										// Find the list position of the pid from the command
										int matchedInt = Integer.parseInt(command.getCommand().substring(2, 4), 16);

										Log.d("Alexreverser", "num" + matchedInt);

										for (int i = 0; i < pidNumbers.size(); i++) {
											if (pidNumbers.get(i).equals(matchedInt)) {
												updateStatisticsAt(i, value);
											}
										}
										addValue = true;
									} else {
										updateStatistics(command, value);
										addValue = true;
									}
								} else {
									addValue = false;
									value = 0;
								}
							}

							// Go through some commands and parse or store the result
							if (!addValue) {

								// The commands listed first need no parsing and keep their reply
								// text as it is.
								switch (command) {
								case RESET:
								case HEADERS_ON:
								case DUMMY:
								case PROTOCOL_SEARCH:
								case PROTOCOL_CLOSE:
								case ATSER:
								case LOG_GET:
								case LOG_START:
								case LOG_CLOSE:
								case LOG_GET_FLASH:
								case LOG_GET_FLASH_INFO:
								case XON:
								case XOFF:
									break;

								case STATUS_CHECK:
									if (!response.equals("NO DATA") && !response.equals("7F 01 12") && response.trim().length() != 0) {
										responseOk = true;
									} else {
										responseOk = false;
									}
									break;

								case TIME_READ:
									if (!response.equals("NO DATA") && !response.equals("7F 01 12")) {
										responseOk = true;
									} else {
										responseOk = false;
									}
									break;

								// A time write raises alert 21 and counts as OK; the default
								// branch does the same for ATTW text that matched no command.
								case TIME_WRITE:
									Log.d("alex", "yoloswaggins");
									sendAlert(21);
									responseOk = true;
									break;

								// The log state replies switch mode: 5 after the battery log ends,
								// 3 when paused and 1 when running, each with its own alert. Mode
								// 1 changes how later replies are validated, filtered and
								// buffered.
								case BATTERY_LOG_DONE:
									Log.e("ICDataModel", "BATTERY LOG DONE! ");
									mode = 5;
									sendAlert(14);
									break;

								case LOG_MARK:
									sendAlert(20);
									break;

								case LOG_PAUSED:
									Log.e("ICDataModel", "PAUSE: " + returnMessage);
									mode = 3;
									sendAlert(11);
									break;

								case LOG_RESUMED:
									Log.e("ICDataModel", "RUNNING: " + returnMessage);
									mode = 1;
									sendAlert(12);
									break;

								case LOG_STOPPED:
									Log.e("ICDataModel", "STOPPED: " + returnMessage);
									sendAlert(18);
									break;

								// The 0101 text is kept for startScan, which reads readiness from
								// it; the reply must contain 41 to count.
								case PID_0101:
									if (!response.equals("NO DATA") && !response.equals("7F 01 12") && response.contains("41")
											&& response.trim().length() != 0) {
										ICarDTCMainActivity.logToFile("0101 ok: " + message);
										pid0101Response = response;
										responseOk = true;
									} else {
										ICarDTCMainActivity.logToFile("0101 failed: " + message);
										responseOk = false;
									}
									break;

								// Support-range replies go to parseSupportBits with a key built
								// from the command: PID_0120 has command 0120, so the key is 4
								// plus 120, giving 4120.
								case PID_0100:
								case PID_0120:
								case PID_0140:
								case PID_0160:
								case PID_0180:
								case PID_01A0:
								case PID_01C0:
									// supported pids bitmask
									if (!response.equals("NO DATA") && !response.equals("7F 01 12") && response.contains("41")) {
										parseSupportBits(response, "4" + command.getCommand().substring(1, 4));
										responseOk = true;
									} else {
										responseOk = false;
									}
									break;

								// Data bytes are read from the spaced text after the first 41: 41
								// 02 and its spaces fill offsets 0 to 5, so offsets 6 and 7 hold
								// the first data byte; 41 02 01 33 yields 01, stored as 1.
								case PID_0102: // freezeframe DTC

									if (response.contains("41")) {
										returnMessage = Integer.toString(Integer.parseInt(response.substring(response.indexOf("41")).substring(6, 8), 16));
									}

									break;

								// Offsets 6 to 10 keep the first two data bytes with their space,
								// such as 02 00, stored as text.
								case PID_0103: // fuel system status

									if (response.contains("41")) {
										returnMessage = response.substring(response.indexOf("41")).substring(6, 11);
									}

									break;

								// 0112, 0113, 011D and 011E store the first data byte as two hex
								// characters without converting it.
								case PID_0112:

									if (response.contains("41")) {
										returnMessage = response.substring(response.indexOf("41")).substring(6, 8);
									}

									break;

								case PID_0113: // oxygen sensors

									if (response.contains("41")) {
										returnMessage = response.substring(response.indexOf("41")).substring(6, 8);
									}

									break;

								// 011C is excluded from number decoding above so it lands here;
								// its byte is found after 41 1C and stored in decimal.
								case PID_011C: // OBD standard

									if (response.contains("41")) {
										returnMessage = Integer.toString(Integer.parseInt(response.substring(response.indexOf("41 1C")).substring(6, 8), 16));
									}
									break;

								case PID_011D: // oxygen sensors

									if (response.contains("41")) {
										returnMessage = response.substring(response.indexOf("41")).substring(6, 8);
									}

									break;

								case PID_011E:

									if (response.contains("41")) {
										returnMessage = response.substring(response.indexOf("41")).substring(6, 8);
									}

									break;

								case PID_0141: // monitor status this drive cycle

									if (response.contains("41")) {
										returnMessage = Integer.toString(Integer.parseInt(response.substring(response.indexOf("41")).substring(6, 8), 16));
									}

									break;

								// A byte that does not parse as hex leaves the type at 0, which is
								// still stored.
								case PID_0151: { // Fuel Type

									if (!response.contains("41")) {
										break;
									}
									String fuelResponse = response.substring(response.indexOf("41"));

									int fuelTypeInt = 0;

									try {
										fuelTypeInt = Integer.parseInt(fuelResponse.substring(6, 8), 16);
									} catch (Exception e) {
										Log.e("ICDataModel", "Could not parse 0151 Fuel type int ");
									}

									returnMessage = Integer.toString(fuelTypeInt);

									Log.e("ICDataModel", "Fuel type: " + returnMessage);
									Log.e("ICDataModel", "Fuel type string: " + ObdUtils.getFuelType(fuelTypeInt));

									break;
								}

								case PID_015F:

									if (response.contains("41")) {
										returnMessage = Integer.toString(Integer.parseInt(response.substring(response.indexOf("41")).substring(6, 8), 16));
									}

									break;

								case PID_0165:

									if (response.contains("41")) {
										returnMessage = Integer.toString(Integer.parseInt(response.substring(response.indexOf("41")).substring(6, 8), 16));
									}

									break;

								// The protocol digit is the first character, or the second after
								// an A prefix, so A6 and 6 both give 6; only one digit is read.
								// The number is also saved as latest_protocol in the default
								// shared preferences.
								case GET_PROTOCOL:

									// protocol number as reported by the adapter
									if (!response.equals("NO DATA") && !response.equals("7F 01 12")) {

										if (response.startsWith("A")) {
											protocol = Integer.parseInt(response.substring(1, 2));
										} else {
											protocol = Integer.parseInt(response.substring(0, 1));
										}

										// store protocol so we don't need to autodetect next time
										SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

										editor.putInt("latest_protocol", protocol);
										editor.commit();

										responseOk = true;
									} else {
										responseOk = false;
									}

									break;

								// The reply text is cut at the V, so 12.6V becomes 12.6; values
								// under 8 raise alert 3, and the value also feeds the battery
								// gauge statistics.
								case BATTERY_VOLTAGE: {

									Log.e("ICDataModel", "Battery voltage value: " + returnMessage);

									Float voltage = Float.parseFloat(returnMessage.substring(0, returnMessage.indexOf("V")));
									if (voltage < 8) {
										sendAlert(3);
									}
									returnMessage = voltage.toString();
									updateStatistics(command, Float.parseFloat(returnMessage));

									break;
								}

								// A usable 0202 reply sets ecuDataFlag and parses the freeze-frame
								// DTC; both Mode 02 cases report OK even when the ECU refuses.
								case MODE02_02:

									if (!response.contains("7F 02") && !response.contains("NO DATA") && response.trim().length() > 0) {
										ecuDataFlag = true;
										parseFreezeDtc(response);
									} else {
										ecuDataFlag = false;
									}

									responseOk = true;

									break;

								case MODE02_00:
									if (!response.contains("7F 02") && !response.contains("NO DATA") && response.trim().length() > 0) {
										parseSupported0200(response);
									} else {
										ecuDataFlag = false;
									}
									responseOk = true;
									break;

								case PID_0205:
								case PID_020C:
								case PID_020D:
									break;

								// Without a running log the reply is stored at once. During a CAN
								// log, lines gather in dtcBuffer, skipping lines it already holds,
								// and are stored once a line classifies as neither first nor
								// consecutive frame. On other protocols each new line with 43 is
								// stored on its own.
								case READ_DTC:

									if (response.contains("43") && response.trim().length() != 0) {

										if (mode != 1) {
											storeDtcs(response, "43", false);
										} else if (protocol >= 6 && protocol <= 9) {

											for (String messageLine : response.split("\r\n")) {

												if (classifyResponse(protocol, messageLine.replace(" ", "")) == 1) {
													readDtcPending = true;
												} else if (classifyResponse(protocol, messageLine.replace(" ", "")) == 2) {
													readDtcPending = true;
												} else if (readDtcPending) {
													readDtcPending = false;
												}

												if (!dtcBuffer.contains(messageLine)) {
													dtcBuffer += messageLine + "\r\n";
												}
											}

											// We got the entire response
											if (!readDtcPending && dtcBuffer.length() > 0) {
												storeDtcs(dtcBuffer, "43", false);
												dtcBuffer = "";
												storedDtcCheck = storedDtcs.size();
											}

										} else {

											String[] messageLines = response.split("\r\n");

											for (int j = 0; j < messageLines.length; j++) {
												if (messageLines[j].contains("43") && !dtcBuffer.contains(messageLines[j])) {
													dtcBuffer += messageLines[j] + "\r\n";
													storeDtcs(dtcBuffer, "43", false);
													dtcBuffer = "";
												}
											}
										}

										if (response.contains("NO DATA")) {
											dtcTotal = 0;
										}

										responseOk = true;

									} else {
										responseOk = false;
									}

									break;

								case ERASE_DTC:
									Log.e("ICDataModel", "*ERASE_DTC*");
									break;

								// Pending codes follow the same plan as READ_DTC with
								// pendingDtcBuffer; storeDtcs skips codes already listed, so
								// storing the same buffer again adds nothing new.
								case READ_PENDING:

									if (response.contains("47") && response.trim().length() != 0) {

										if (mode != 1) {
											storeDtcs(response, "47", false);
										} else if (protocol >= 6 && protocol <= 9) {

											for (String messageLine : response.split("\r\n")) {

												if (classifyResponse(protocol, messageLine.replace(" ", "")) == 1) {
													readPendingPending = true;
												} else if (classifyResponse(protocol, messageLine.replace(" ", "")) == 2) {
													readPendingPending = true;
												} else if (readPendingPending) {
													readPendingPending = false;
												}

												if (!pendingDtcBuffer.contains(messageLine)) {
													pendingDtcBuffer += messageLine + "\r\n";
												}
											}

											// We got the entire response
											if (!readPendingPending && pendingDtcBuffer.length() > 0) {
												storeDtcs(pendingDtcBuffer, "47", false);
												pendingDtcBuffer = "";
												storedDtcCheck = pendingDtcs.size();
											}

										} else {

											if (!pendingDtcBuffer.contains(response)) {
												pendingDtcBuffer += response;
												storeDtcs(pendingDtcBuffer, "47", false);
											}

											String[] messageLines = response.split("\r\n");

											for (int j = 0; j < messageLines.length; j++) {
												if (messageLines[j].contains("47") && !pendingDtcBuffer.contains(messageLines[j])) {
													pendingDtcBuffer += messageLines[j];
													storeDtcs(pendingDtcBuffer, "47", false);
													pendingDtcBuffer = "";
												}
											}
										}

										responseOk = true;

									} else {
										responseOk = false;
									}

									// Any reply containing NO DATA zeroes the total and counts as
									// OK, even after the branch above marked it failed.
									if (response.contains("NO DATA")) {
										dtcTotal = 0;
										responseOk = true;
									}

									break;

								// On CAN a VIN reply needs at least two lines; a one-line reply
								// returns early, so the map keeps the old VIN reply. Refused or
								// empty replies set the VIN text to the not-supported string,
								// which getVin then returns.
								case GET_VIN:

									if (!response.equals("NO DATA") && !response.contains("7F 09") && response.trim().length() != 0) {

										// CAN VIN must be at least two lines
										if ((protocol == 8 || protocol == 6 || protocol == 9 || protocol == 7) && response.split("\n").length < 2) {
											responseOk = false;
											return;
										}

										decodeVin(response);
										responseOk = true;

									} else {
										vinText = context.getString(R.string.not_supported);
										responseOk = false;
									}

									break;

								default:

									if (commandSent.contains("ATTW")) {
										Log.d("alex", "yoloswaggins");
										sendAlert(21);
										responseOk = true;
									}

									break;
								}
							}

						} else if (command == ObdCommand.DUMMY) { // a dummy message, just ignore it
							// A question-mark reply to the dummy command is only logged; to any
							// other command it marks the reply failed. Both fall through to the
							// store below.
							Log.e("ICDataModel", String.format("RESPONSE = ? FOR %s ... IGNORE THIS", commandSent));
						} else {
							Log.e("ICDataModel", String.format("RESPONSE = ? FOR %s", commandSent));
							responseOk = false;
							Log.e("ICDataModel", "------------------------------------------");
						}

						// Final store under commandSent: the decoded number, text the switch
						// extracted, or else the trimmed reply as received, before line filtering.
						// Early returns above skip this and keep the previous value.
						responses.put(commandSent, returnMessage);
						Log.e("ICDataModel", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx\n");
					}

				} else {

					Log.e("TAG", "MESSAGE CORRUPTED");

					responseOk = false;
				}

			} else {
				// Replies containing UNABLE or ERROR are not stored; alert 2 is raised instead.
				sendAlert(2);
			}
		}
	}

	// Classify a CAN DTC line: 1 = first frame, 2 = consecutive frame, 0 = other
	public int classifyResponse(int protocol, String response) {

		// Works on a line with spaces removed. On 11-bit CAN (6 and 8), characters 8-9 reading 43
		// or 47 with characters 4-5 reading 10 mark a first frame (1); on 29-bit CAN (7 and 9)
		// those offsets are 12 and 8. A line whose pair at offset 6, or 10 on 29-bit, is neither
		// 43 nor 47 is a consecutive frame (2). Every other case, lines too short for the offsets
		// and all non-CAN protocols, gives 0.
		int checkpoint = 6;

		if (protocol >= 6 && protocol <= 9) {

			int spacing;
			int packet;

			// Protocols 7 and 9 first take the zero offsets in the else branch and then get them
			// overwritten just below.
			if (protocol == 8 || protocol == 6) {
				spacing = 4;
				packet = 8;
			} else {
				spacing = 0;
				packet = 0;
				checkpoint = 0;
			}

			if (protocol == 9 || protocol == 7) {
				spacing = 8;
				packet = 12;
				checkpoint = 10;
			}

			if ((response.length() > packet + 2 && response.substring(packet, packet + 2).equals("43") && !response.contains("43 00"))
					|| (response.length() > packet + 2 && response.substring(packet, packet + 2).equals("47") && !response.contains("47 00"))) {

				if (response.substring(spacing, spacing + 2).equals("10")) {
					return 1; // Start
				}

			} else if (response.length() > checkpoint + 2 && !response.substring(checkpoint, checkpoint + 2).equals("43")
					&& response.length() > checkpoint + 2 && !response.substring(checkpoint, checkpoint + 2).equals("47")) {

				Log.e("robin ", "Continue: " + response.substring(checkpoint, checkpoint + 2));
				Log.e("robin ", "Continue2: " + response);
				return 2; // Continue
			}

			if ((response.length() > checkpoint + 2 && response.substring(checkpoint, checkpoint + 2).equals("43"))
					|| (response.length() > checkpoint + 2 && response.substring(checkpoint, checkpoint + 2).equals("47"))) {
				return 0;
			}
		}

		return 0;
	}

	/**
	 * The command plays no part; a reply is empty when nothing but CR LF and whitespace remains.
	 */
	private boolean isEmptyResponse(String commandReturn, ObdCommand command) {

		return commandReturn.replace("\r\n", "").trim().length() == 0;
	}

	/**
	 * Filter out irrelevant lines before processing the response.
	 * If a line contains an AT command, only that line is kept.
	 */
	public ArrayList filterLines(ArrayList messageLines) {

		String atLine = "";

		// Blank or one-character lines and lines with NO DATA, 7F 09, 7F 02 or 7F 01 12 are
		// removed in place, stepping j back after each removal, so the caller's list changes too.
		// For example 41 0C 1A F8, NO DATA and an empty line leave only 41 0C 1A F8; when lines
		// hold AT, the last one alone is returned in a new list.
		for (int j = 0; j < messageLines.size(); j++) {

			if (((String) messageLines.get(j)).replace("\r\n", "").trim().length() > 1
					&& !((String) messageLines.get(j)).contains("NO DATA")
					&& !((String) messageLines.get(j)).contains("7F 09")
					&& !((String) messageLines.get(j)).contains("7F 02")
					&& !((String) messageLines.get(j)).contains("7F 01 12")) {

				if (((String) messageLines.get(j)).contains("AT")) {
					atLine = (String) messageLines.get(j);
				}

			} else {
				messageLines.remove(j--); // remove empty and invalid lines from response
			}
		}

		if (atLine.length() > 0) {
			messageLines = new ArrayList();
			messageLines.add(atLine);
		}

		return messageLines;
	}

	/**
	 * Check message lines and filter out lines from other ECUs than the engine ECU
	 */
	public ArrayList filterByEcu(ArrayList messageLines, boolean flashLog) {

		// Live replies are filtered only once a protocol is known, keeping lines whose ECU address
		// equals lowestEcu; flash log replies are filtered only when the log names a lowest ECU,
		// dropping lines above it. In live mode a line whose address cannot be read gets -1 and is
		// dropped.
		if ((protocol != 0 && !flashLog) || (dataStore.lowestEcuNum != 0 && flashLog)) {
			for (int j = 0; j < messageLines.size(); j++) {

				String messageLine = ((String) messageLines.get(j)).replace(" ", "");

				if (mode != 1 && mode != 3) {
					if (!flashLog) {
						if (getMessageEcu(messageLine, flashLog) != lowestEcu) {
							messageLines.remove(j);
							j--; // step back to stay in sync after removal
						}
					} else if (flashLog && (getMessageEcu(messageLine, flashLog) > dataStore.lowestEcuNum)) {
						messageLines.remove(j);
						j--; // step back to stay in sync after removal
					}
				}
			}
			return messageLines;
		}

		return messageLines;
	}

	/**
	 * Connected means a protocol was detected, at least one real PID follows the index-0
	 * placeholder, and no loss was flagged.
	 */
	public boolean isConnected() {
		return protocol != 0 && pids.size() >= 2 && !connectionLost;
	}

	/**
	 * True for everything except AT commands and the listed DTC, Mode 02, flash log, battery, 0101
	 * and support-range commands; processMessage cuts only the replies to true commands down to
	 * the engine ECU.
	 */
	public static boolean isPidCommand(ObdCommand cmd) {
		return !cmd.getCommand().contains("AT")
				&& cmd != ObdCommand.MODE02_00
				&& cmd != ObdCommand.MODE02_02
				&& cmd != ObdCommand.READ_DTC
				&& cmd != ObdCommand.READ_PENDING
				&& cmd != ObdCommand.LOG_GET_FLASH_INFO
				&& cmd != ObdCommand.LOG_GET_FLASH
				&& cmd != ObdCommand.BATTERY_VOLTAGE
				&& cmd != ObdCommand.PID_0101
				&& cmd != ObdCommand.PID_0100
				&& cmd != ObdCommand.PID_0120
				&& cmd != ObdCommand.PID_0140
				&& cmd != ObdCommand.PID_0160
				&& cmd != ObdCommand.PID_0180
				&& cmd != ObdCommand.PID_01A0
				&& cmd != ObdCommand.PID_01C0;
	}

	// Parsing MIL flag and readiness flags (0101)
	public void parseReadiness(String response) {

		// A null or nearly empty reply, as when startScan runs before any 0101 answer, changes
		// nothing.
		if (response != null && response.trim().length() >= 3) {

			String[] messageLines = response.split("\n");
			// Lines are handled only while ECU addresses fall: the limit starts at 241 and takes
			// each handled line's address, so with lines from 232 then 233 only the 232 line
			// counts. The last handled non-zero line sets readinessBits.
			int ecuLimit = 241;

			for (int j = 0; j < messageLines.length; j++) {
				messageLines[j] = messageLines[j].replaceAll("[ \t\r\n]", "");

				// skip everything up to the 4101 response
				String readinessData = messageLines[j].substring(messageLines[j].indexOf("4101") + 4);

				int readinessBytes;
				int messageEcu;

				try {
					// Byte A drives the headerMode choice below and bytes B to D form the 24
					// readiness bits; a line whose text is not hex is skipped.
					int byteValue = Integer.parseInt(readinessData.substring(0, 2), 16); // first byte
					readinessBytes = Integer.parseInt(readinessData.substring(2, 8), 16); // second to fourth byte

					if (byteValue < 128) {
						headerMode = (headerMode == 1) ? 1 : 0;
					} else {
						headerMode = 1;
					}

					messageEcu = getMessageEcu(messageLines[j], false);

					if (messageEcu >= ecuLimit) {
						Log.e("ICDataModel", "Skipping Readiness test check for non engine ECU.... " + messageEcu);
						continue;
					}
				} catch (NumberFormatException nfe) {
					Log.e("ICDataModel", "parseInt failure!");
					continue;
				}

				// All-zero readiness bytes only lower the limit and keep any bits found earlier.
				if (readinessBytes == 0) {
					ecuLimit = messageEcu;
					continue;
				}

				try {
					// Padding to 24 digits keeps bit positions fixed: 0x076500 prints as 19 binary
					// digits and becomes 000001110110010100000000, so indexes 5 to 7 are 1 and
					// index 4 is 0.
					String binaryString = Integer.toBinaryString(readinessBytes);

					while (binaryString.length() < 24) {
						binaryString = "0" + binaryString;
					}

					Log.e("ICDataModel", "New Byte 1-3:" + binaryString + " length: " + binaryString.length() + " ecu: " + messageEcu);

					readinessBits = new int[binaryString.length()];

					// Readiness bits for this ecu
					for (int i = 0; i < binaryString.length(); i++) {
						readinessBits[i] = Character.digit(binaryString.charAt(i), 10);
					}

					// The readiness ECU can lower the shared lowestEcu, which later decides whose
					// lines filterByEcu keeps.
					if (messageEcu < lowestEcu) {
						lowestEcu = messageEcu;
						Log.e("ICDataModel", "New lowest ecu: " + lowestEcu);
					}
					ecuLimit = messageEcu;

				} catch (NumberFormatException nfe) {
					ecuLimit = messageEcu;
					Log.e("ICDataModel", "parseInt failure!");
				}
			}
		}
	}

	// Parsing freezeframe DTC (0202)
	public void parseFreezeDtc(String response) {

		// Each line overwrites freezeDtc, and lines without 420200 clear it, so the last line
		// decides. From 4202000133 the code is the prefix ObdUtils gives for 0 followed by 133.
		String[] messageLines = response.split("\n");

		for (int j = 0; j < messageLines.length; j++) {
			messageLines[j] = messageLines[j].replaceAll("[ \t\r\n]", "");

			if (messageLines[j].indexOf("420200") != -1 && messageLines[j].length() > messageLines[j].indexOf("420200") + 6) {

				String codeHex = messageLines[j].substring(messageLines[j].indexOf("420200") + 6);

				try {
					freezeDtc = ObdUtils.getDtcPrefix(codeHex.substring(0, 1)) + codeHex.substring(1, 4);

					Log.e("ICDataModel", "freeze dtc: " + freezeDtc);
					ICarDTCMainActivity.logToFile("freeze dtc: " + freezeDtc);

				} catch (NumberFormatException nfe) {
					Log.e("ICDataModel", "parseInt failure! pid0202");
					freezeDtc = "";
				}

			} else {
				freezeDtc = "";
			}
		}
	}

	// Parsing supported freezeframe pids (0200)
	public void parseSupported0200(String response) {

		// Both lists start empty on every call; each line holding 420000 followed by at least
		// eight hex characters adds its supported PIDs.
		supportedPids = new ArrayList();
		freezeFramePids = new ArrayList();

		String[] messageLines = response.split("\n");

		for (int j = 0; j < messageLines.length; j++) {

			messageLines[j] = messageLines[j].replaceAll("[ \t\r\n]", "");

			if (messageLines[j].indexOf("420000") != -1 && messageLines[j].length() >= messageLines[j].indexOf("420000") + 14) {

				String bitmapHex = messageLines[j].substring(messageLines[j].indexOf("420000") + 6, messageLines[j].indexOf("420000") + 14);

				try {

					// Bit n stands for PID n + 1: a bitmap starting 98, binary 10011000, marks
					// PIDs 01, 04 and 05, giving commands 020100, 020400 and 020500.
					String binaryString = hexToBinary(bitmapHex);

					Log.e("ICDataModel", "process0200: " + binaryString);

					for (int n = 0; n < binaryString.length(); n++) {
						boolean pidSupported;
						if (Character.digit(binaryString.charAt(n), 10) == 0) {
							pidSupported = false;
						} else {
							pidSupported = true;
						}
						PidInfo newSupportedPid = new PidInfo();

						newSupportedPid.selected = pidSupported;
						newSupportedPid.pid = (n + 1);

						String pidAppend = Integer.toHexString(n + 1); // bit n stands for pid n + 1
						if (pidAppend.length() < 2) {
							pidAppend = "0" + pidAppend;
						}
						newSupportedPid.command = "02" + pidAppend + "00";

						Log.e("ICDataModel", "pid: " + newSupportedPid.command + " supported: " + pidSupported);

						if (pidSupported) {
							supportedPids.add(newSupportedPid);
						}
					}

					// Check ECU counter for Mode 2 data
					if (binaryString.length() > 2) {
						// The second bit of the map sets ecuDataFlag; with a first byte of 98 it
						// is 0, so the flag is cleared.
						if (binaryString.substring(1, 2).equals("1")) {
							ecuDataFlag = true;
							continue;
						}
						ecuDataFlag = false;
					}

				} catch (NumberFormatException nfe) {
					Log.e("ICDataModel", "parseInt failure! process 0200");
				}
			}
		}

		// Fills freezeFramePids and the units of supportedPids from the parameter database.
		loadPidDescriptions(true, false);

		for (int i = 0; i < freezeFramePids.size(); i++) {
			Log.e("robin ", "freezpid: " + ((ArrayList) freezeFramePids.get(i)).get(0));
		}
	}

	// Checks which ECU answered
	public int getMessageEcu(String fullMessage, boolean dataStore) {

		// The address is read from a line without spaces at a fixed place: one character at offset
		// 3 on 11-bit CAN, offsets 6-7 on 29-bit CAN, offsets 4-5 on protocols 1 to 5. So
		// 18DAF1104 on 29-bit CAN gives 0x10 = 16. An unknown protocol or a too-short line leaves
		// 0, and text that is not hex gives -1.
		int ecuNumInt = -1;
		String ecuAdressByte = "0";

		int protocolType = protocol;

		// The parameter shadows the field, so the log manager is reached through this.dataStore;
		// with no logged protocol the type is -1, which matches no branch and yields 0.
		if (dataStore) {
			if (this.dataStore.logData.protocol != null) {
				protocolType = this.dataStore.protocol;
			} else {
				protocolType = -1;
			}
		}

		if (protocolType == 8 || protocolType == 6) {

			if (fullMessage.length() > 4) {
				ecuAdressByte = fullMessage.substring(3, 4);
			}

		} else if (protocolType == 9 || protocolType == 7) {

			if (fullMessage.length() > 8) {
				ecuAdressByte = fullMessage.substring(6, 8);
			}

		} else if (protocolType == 3 || protocolType == 1 || protocolType == 2 || protocolType == 4 || protocolType == 5) {

			if (fullMessage.length() > 6) {
				ecuAdressByte = fullMessage.substring(4, 6);
			}
		}

		try {
			ecuNumInt = Integer.parseInt(ecuAdressByte, 16);
		} catch (NumberFormatException nfe) {
			Log.e("ICDataModel", "Error getMessageEcu ");
		}

		return ecuNumInt;
	}

	// Check what type of message we have: 0 = other, 1 = 41, 2 = 42, 3 = 43, 4 = 47
	public int getResponseMode(String fullMessage, boolean dataStore) {
		// Returns 1 only when the pair read contains 41, 2 for 42, 3 for 43, 4 for 47, and 0
		// otherwise, including lines too short for the offset. The pair sits at offset 6 on 11-bit
		// CAN and protocols 1 to 5 and at offset 10 on 29-bit CAN, in a line without spaces.
		int responseMode = 1;
		String responseByte = "";

		int protocolType = protocol;

		if (dataStore) {
			if (this.dataStore.logData.protocol != null) {
				protocolType = Integer.parseInt(this.dataStore.logData.protocol.trim());
			}
		}

		if (protocolType == 8 || protocolType == 6) {

			if (fullMessage.length() > 8) {
				responseByte = fullMessage.substring(6, 8);
			}

		} else if (protocolType == 9 || protocolType == 7) {

			if (fullMessage.length() > 12) {
				responseByte = fullMessage.substring(10, 12); // take in account ecu addressing
			}

		} else if (protocolType == 3 || protocolType == 1 || protocolType == 2 || protocolType == 4 || protocolType == 5) {

			if (fullMessage.length() > 8) {
				responseByte = fullMessage.substring(6, 8);
			}
		}

		if (!responseByte.contains("41")) responseMode = 0;

		if (responseByte.contains("42")) responseMode = 2;

		if (responseByte.contains("43")) responseMode = 3;

		if (responseByte.contains("47")) responseMode = 4;

		return responseMode;
	}

	/**
	 * True when the four characters at the mode offset, the same offsets as getResponseMode, read
	 * 43 or 47 followed by 00; too-short lines give false.
	 */
	public boolean hasDtcPrefix(String fullMessage, boolean dataStore) {
		String responseByte = "";

		int protocolType = protocol;

		if (dataStore) {
			if (this.dataStore.logData.protocol != null) {
				protocolType = Integer.parseInt(this.dataStore.logData.protocol.trim());
			}
		}

		if (protocolType == 8 || protocolType == 6) {

			if (fullMessage.length() > 10) {
				responseByte = fullMessage.substring(6, 10);
			}

		} else if (protocolType == 9 || protocolType == 7) {

			if (fullMessage.length() > 14) {
				responseByte = fullMessage.substring(10, 14); // take in account ecu addressing
			}

		} else if (protocolType == 3 || protocolType == 1 || protocolType == 2 || protocolType == 4 || protocolType == 5) {

			if (fullMessage.length() > 10) {
				responseByte = fullMessage.substring(6, 10);
			}
		}

		if (responseByte.contains("4300") || responseByte.contains("4700")) {
			return true;
		}

		return false;
	}

	// Extract the byte after the response header
	public static String extractByte(String cmd, int protocol) {

		// Returns the two characters after the mode byte of a reply with spaces removed: offset 8
		// on 11-bit CAN and protocols 1 to 5, 12 on 29-bit CAN, and an empty string for any other
		// protocol. 486B10410C1AF8 on protocol 3 gives 0C; a reply too short for the offset
		// throws.
		String returnString = "";

		cmd = cmd.replace(" ", "");

		if (protocol == 8 || protocol == 6 || protocol == 3 || protocol == 1 || protocol == 2 || protocol == 4 || protocol == 5) {

			returnString = cmd.substring(8, 10);

		} else if (protocol == 9 || protocol == 7) {

			returnString = cmd.substring(12, 14); // take in account ecu addressing
		}

		return returnString;
	}

	// Hex (4 bytes) to binary string helper
	public String hexToBinary(String hex) {
		// Needs at least eight hex characters; each byte is padded to eight bits, so BE1FA813
		// gives 10111110000111111010100000010011.
		String binaryString1 = String.format("%8s", Integer.toBinaryString(Integer.parseInt(hex.substring(0, 2), 16))).replace(" ", "0");
		String binaryString2 = String.format("%8s", Integer.toBinaryString(Integer.parseInt(hex.substring(2, 4), 16))).replace(" ", "0");
		String binaryString3 = String.format("%8s", Integer.toBinaryString(Integer.parseInt(hex.substring(4, 6), 16))).replace(" ", "0");
		String binaryString4 = String.format("%8s", Integer.toBinaryString(Integer.parseInt(hex.substring(6, 8), 16))).replace(" ", "0");
		binaryString1 += binaryString2 + binaryString3 + binaryString4;
		Log.e("ICDataModel", "0100: " + binaryString1);
		return binaryString1;
	}

	// Parsing supported pids (0100, 0120, ...)
	public void parseSupportBits(String response, String rangeKey) {

		// Takes the eight hex characters after rangeKey on each line, chooses the line of the
		// lowest ECU, and appends 32 PidInfo entries, one per bit of that line's bitmap.
		Log.e("ICDataModel", "pid0100: " + rangeKey);
		Log.e("ICDataModel", "" + response);

		// Raw reply text for each range accumulates here; neither reset nor resetPids clears it.
		supportBits += rangeKey + ":\n";
		supportBits += response + "\n";

		Log.e("ICDataModel", "binaryString0100: " + supportBits);

		String[] messageLines = response.split("\n");

		String[] messageBytes = new String[messageLines.length];

		int lineIndex = 0;
		int curLowEcu = 240;

		for (int j = 0; j < messageLines.length; j++) {

			messageLines[j] = messageLines[j].replaceAll("[ \t\r\n]", "");
			messageBytes[j] = messageLines[j].substring(messageLines[j].indexOf(rangeKey) + 4, messageLines[j].indexOf(rangeKey) + 12);
			int ecuNum = getMessageEcu(messageLines[j], false);

			// Compares with the shared lowestEcu and lowers it, so the chosen line is the last one
			// whose ECU is at or below every address seen so far. If no line qualifies, curLowEcu
			// keeps 240, which passes the range check, and the first line is used.
			if (ecuNum <= lowestEcu) {
				lowestEcu = ecuNum;
				lineIndex = j;
				curLowEcu = ecuNum;
			}
		}

		if (curLowEcu >= 0 && curLowEcu <= 240) { // the engine ECU

			String binaryString = hexToBinary(messageBytes[lineIndex]);

			Log.e("ICDataModel", "sparar pidar f\u00f6r ecu: " + curLowEcu);

			ICarDTCMainActivity.logToFile("sparar pidar f\u00f6r ecu: " + curLowEcu);

			for (int i = 0; i < binaryString.length(); i++) {

				boolean enabled;
				if (Character.digit(binaryString.charAt(i), 10) == 0) {
					enabled = false;
				} else {
					enabled = true;
				}
				PidInfo newPid = new PidInfo();

				newPid.selected = enabled;

				int pidInt = Integer.parseInt(rangeKey.substring(2, 4), 16);

				// With rangeKey 4100, bit 0 becomes PID 1 with command 0101 and bit 31 PID 0x20
				// with 0120; with 4120 the same bits give PIDs 0x21 to 0x40. Each call appends, so
				// ranges must be parsed once each, in ascending order after resetPids, for
				// pids.get(n) to stay PID n.
				newPid.pid = (i + pidInt + 1); // bit i stands for pid base + i + 1
				String pidHex = Integer.toHexString((pidInt + i + 1));
				if (pidHex.length() < 2) {
					pidHex = "0" + pidHex;
				}
				newPid.command = "01" + pidHex;

				pids.add(newPid);

				// The last bit tells if the next 32 pids batch is supported
				if ((i == binaryString.length() - 1 && pids.size() <= 33)
						|| (i == binaryString.length() - 1 && pids.size() > 33)) {
					// After range 0100 is appended, pids.size() - 1 is 32, hex 20, so a set last
					// bit enables 0120; after 0120 it is 64, hex 40, and so on up to c0.
					if (enabled) {
						Log.e("ICDataModelifnodsin", "support for next 32 pids pattern " + Integer.toHexString(pids.size() - 1));
						if (Integer.toHexString(pids.size() - 1).contains("20")) {
							support0120 = true;
							Log.e("ICDataModel", "support0120 = true ");
						} else if (Integer.toHexString(pids.size() - 1).contains("40")) {
							support0140 = true;
						} else if (Integer.toHexString(pids.size() - 1).contains("60")) {
							support0160 = true;
						} else if (Integer.toHexString(pids.size() - 1).contains("80")) {
							support0180 = true;
						} else if (Integer.toHexString(pids.size() - 1).contains("a0")) {
							support01A0 = true;
						} else if (Integer.toHexString(pids.size() - 1).contains("c0")) {
							support01C0 = true;
						}
					} else {
						Log.e("ICDataModel", "no support for next 32 pids pattern " + Integer.toHexString(pids.size() - 1));
					}
				}
			}
		}
	}

	/**
	 * Load PID descriptions from the parameter database.
	 */
	public void loadPidDescriptions(boolean find0101, boolean dynamicMode) {

		// Locks on this instance so two loads do not interleave their appends to pids and
		// pidDescriptions; each load opens and closes the parameter database itself.
		synchronized (this) {

			ParameterDatabaseHelper dbHelper = ParameterDatabaseHelper.getInstance(context);
			dbHelper.openDatabase();
			ArrayList rows;
			ArrayList allRows = dbHelper.query("select * from pids", null);
			String curLang;

			// A Swedish locale reads the desc_sv columns, every other language desc_eng.
			if (language.equals("sv")) {
				curLang = "desc_sv";
			} else {
				curLang = "desc_eng";
			}

			// With find0101 the scan results drive the load: dynamicMode describes every existing
			// pids entry, otherwise each freeze-frame PID in supportedPids gets its description
			// row and unit. freezeFramePids skips PIDs without a row, so its indexes can differ
			// from supportedPids. Then pids is padded up to the database row count with unselected
			// entries numbered by index.
			if (find0101) {

				if (pids != null && dynamicMode) {

					for (int i = 0; i < pids.size(); i++) {
						rows = dbHelper.query("SELECT " + curLang + ", max, min," + curLang + "_short,decimals,decimals_avg FROM pids WHERE pid_num = '" + i + "'", null);
						if (rows.size() > 0) setPidDescription(rows, i);
					}
				}

				if (supportedPids != null && !dynamicMode) {

					for (int i = 0; i < supportedPids.size(); i++) {

						rows = dbHelper.query("SELECT " + curLang + ", unit FROM pids WHERE pid_num = '" + ((PidInfo) supportedPids.get(i)).pid + "'", null);
						if (rows.size() > 0) {
							freezeFramePids.add(rows.get(0));

							if (((ArrayList) rows.get(0)).get(1) != null && pids != null) {
								((PidInfo) supportedPids.get(i)).unit = (String) ((ArrayList) rows.get(0)).get(1);
							} else {
								((PidInfo) supportedPids.get(i)).unit = "";
							}
						}
					}
				}

				// Fill up the list with unsupported pids that have descriptions
				if (pids.size() < allRows.size()) {

					for (int n = pids.size(); n < allRows.size(); n++) {

						PidInfo newPid = new PidInfo();

						newPid.selected = false;
						newPid.pid = n;
						String pidHex = Integer.toHexString(n);
						if (pidHex.length() < 2) {
							pidHex = "0" + pidHex;
						}
						newPid.command = "01" + pidHex;

						pids.add(newPid);
						rows = dbHelper.query("SELECT " + curLang + ", max, min," + curLang + "_short,decimals,decimals_avg FROM pids WHERE pid_num = '" + n + "'", null);
						if (rows.size() > 0) setPidDescription(rows, n);
					}
				}
			}

			// Without find0101 one selected entry per database row is appended with pid n + 1, so
			// after the index-0 placeholder entry k is PID k, and every index is then described.
			if (!find0101) {

				Log.i("Number of Records", " :: " + allRows.size());

				for (int n = 0; n < allRows.size(); n++) {

					PidInfo newPid = new PidInfo();

					newPid.selected = true;
					newPid.pid = (n + 1);
					String pidHex = Integer.toHexString(n + 1);
					if (pidHex.length() < 2) {
						pidHex = "0" + pidHex;
					}
					newPid.command = "01" + pidHex;

					pids.add(newPid);
				}

				for (int i = 0; i < pids.size(); i++) {
					rows = dbHelper.query("SELECT " + curLang + ", max, min," + curLang + "_short,decimals,decimals_avg FROM pids WHERE pid_num = '" + i + "'", null);
					if (rows.size() > 0) setPidDescription(rows, i);
				}
			}
			dbHelper.close();
		}
	}

	// Copy a description row into the pid info
	private void setPidDescription(ArrayList rows, int pidnumber) {

		// Uses only the first row, in the column order description, max, min, short name,
		// decimals, decimals_avg from the queries above; the row is appended to pidDescriptions
		// whichever PID it belongs to.
		ArrayList row = (ArrayList) rows.get(0);

		pidDescriptions.add(row);

		pids.get(pidnumber).description = (String) row.get(0);

		if (row.get(0) == null) {
			Log.e("ICDataModel", "NULL get desc! ");
		}

		Log.e("ICDataModel", "getAllPidDescriptions: " + pids.get(pidnumber).description + " : " + pidnumber);

		if (row.get(1) != null && pids != null) {
			try {
				// A null max or min becomes -999999.0, while text that does not parse leaves the
				// earlier value. The last two columns reach dataIndex and mode through a double,
				// so 2.0 and 2 both give 2, and a null gives 0.
				pids.get(pidnumber).maxValue = Double.valueOf((String) row.get(1));
			} catch (Exception e) {
			}

			Log.e("ICDataModel", "getAllPidDescriptions Max: " + pids.get(pidnumber).maxValue
					+ " pid:" + pids.get(pidnumber).command);

		} else {
			pids.get(pidnumber).maxValue = -999999.0;
		}

		if (row.get(2) != null && pids != null) {
			try {
				pids.get(pidnumber).minValue = Double.valueOf((String) row.get(2));
			} catch (Exception e) {
			}

			Log.e("ICDataModel", "getAllPidDescriptions Min: " + pids.get(pidnumber).minValue
					+ " pid:" + pids.get(pidnumber).command);
		} else {
			pids.get(pidnumber).minValue = -999999.0;
		}

		if (row.get(3) != null && pids != null) {
			pids.get(pidnumber).shortName = (String) row.get(3);

			Log.e("ICDataModel", "getAllPidDescriptions short: " + pids.get(pidnumber).shortName);
		}

		if (row.get(4) != null && pids != null) {
			try {
				pids.get(pidnumber).dataIndex = Double.valueOf((String) row.get(4)).intValue();
			} catch (Exception e) {
			}
		} else {
			pids.get(pidnumber).dataIndex = 0;
		}

		if (row.get(5) != null && pids != null) {
			try {
				pids.get(pidnumber).mode = Double.valueOf((String) row.get(5)).intValue();
			} catch (Exception e) {
			}
		} else {
			pids.get(pidnumber).mode = 0;
		}
	}

	/**
	 * Load names of the extra sensors
	 */
	public void loadGaugeNames() {
		// Index 0 is the battery name and 1 the consumption name, matching the codes stored in
		// extraSensors.
		gaugeNames = new ArrayList();
		gaugeNames.add(context.getString(R.string.battery));
		gaugeNames.add(context.getString(R.string.fuel_consumption));
	}

	// Get response from hash map
	public String getResponse(ObdCommand command) {
		// Keyed by the enum's command text; replies to ATSC and ATLGf variants live under their
		// base text.
		return (String) responses.get(command.getCommand());
	}

	// Get protocol name
	public String getProtocolName(boolean fromflashlog) {

		// Numbers 1 to 10 map to fixed names, and 0 or any other value gives the empty string
		// resource; from a flash log the log manager's protocol is used.
		int useProtocol = protocol;

		if (fromflashlog) {
			useProtocol = dataStore.protocol;
		}

		String protocolName;

		switch (useProtocol) {
		case 1:
			protocolName = "SAE J1850 PWM";
			break;
		case 2:
			protocolName = "SAE J1850 VPWM";
			break;
		case 3:
			protocolName = "ISO 9141-2";
			break;
		case 4:
			protocolName = "KWP2000, 5 baud";
			break;
		case 5:
			protocolName = "KWP2000 fast";
			break;
		case 6:
			protocolName = "CAN 11/500";
			break;
		case 7:
			protocolName = "CAN 29/500";
			break;
		case 8:
			protocolName = "CAN 11/250";
			break;
		case 9:
			protocolName = "CAN 29/250";
			break;
		case 10:
			protocolName = "KW1281";
			break;
		default:
			protocolName = context.getString(R.string.empty);
			break;
		}
		return protocolName;
	}

	// Get current protocol
	public int getProtocol() {
		return protocol;
	}

	// Get header mode
	public int getHeaderMode() {
		return headerMode;
	}

	// Readiness support check
	public boolean isReadinessSupported(int position) {
		// Needs readinessBits from parseReadiness and a position from 0 to 23; getReadinessItems
		// checks for null before calling.
		return readinessBits[position] == 1;
	}

	// Readiness incomplete check
	public boolean isReadinessIncomplete(int position) {
		return readinessBits[position] == 0;
	}

	// Ignition type check
	public boolean isSparkIgnition() {
		return readinessBits[4] == 0;
	}

	// Returns the total dtc count
	public int getDtcTotal() {
		return dtcTotal;
	}

	// Returns the stored dtc count
	public int getStoredDtcCount() {
		return storedDtcCount;
	}

	// Returns the pending dtc count
	public int getPendingDtcCount() {
		return pendingDtcCount;
	}

	// Convert readiness data into list items
	public ArrayList getReadinessItems() {
		// Support bits 5 to 7 pair with status bits 1 to 3, and bits 8 to 15 with 16 to 23; bit 4
		// picks spark or compression tests. With bytes 07 65 00 the list holds misfire, fuel
		// system and components, and, as bit 4 is 0, catalyst, evaporative system, oxygen sensor
		// and sensor heater, each with isReadinessIncomplete true.
		ArrayList readinessItems = new ArrayList();
		if (readinessBits == null) {
			readinessItems.add(new ReadinessItem(2, context.getString(R.string.no_readiness_tests), false, false, context));
		} else {
			if (isReadinessSupported(7)) {
				readinessItems.add(new ReadinessItem(2, context.getString(R.string.misfire), isReadinessIncomplete(3), false, context));
			}
			if (isReadinessSupported(6)) {
				readinessItems.add(new ReadinessItem(2, context.getString(R.string.fuel_system), isReadinessIncomplete(2), false, context));
			}
			if (isReadinessSupported(5)) {
				readinessItems.add(new ReadinessItem(2, context.getString(R.string.components), isReadinessIncomplete(1), false, context));
			}
			if (isSparkIgnition()) {
				if (isReadinessSupported(15)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.catalyst), isReadinessIncomplete(23), false, context));
				}
				if (isReadinessSupported(14)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.heated_catalyst), isReadinessIncomplete(22), false, context));
				}
				if (isReadinessSupported(13)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.evap_system), isReadinessIncomplete(21), false, context));
				}
				if (isReadinessSupported(12)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.secondary_air_system), isReadinessIncomplete(20), false, context));
				}
				if (isReadinessSupported(11)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.ac_refrigerant), isReadinessIncomplete(19), false, context));
				}
				if (isReadinessSupported(10)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.oxygen_sensor), isReadinessIncomplete(18), false, context));
				}
				if (isReadinessSupported(9)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.oxygen_sensor_heater), isReadinessIncomplete(17), false, context));
				}
				if (isReadinessSupported(8)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.egr_system), isReadinessIncomplete(16), false, context));
				}
			} else {
				if (isReadinessSupported(15)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.nmhc_cat), isReadinessIncomplete(23), false, context));
				}
				if (isReadinessSupported(14)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.nox_scr_monitor), isReadinessIncomplete(22), false, context));
				}
				if (isReadinessSupported(12)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.boost_pressure), isReadinessIncomplete(20), false, context));
				}
				if (isReadinessSupported(10)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.exhaust_gas_sensor), isReadinessIncomplete(18), false, context));
				}
				if (isReadinessSupported(9)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.pm_filter_monitor), isReadinessIncomplete(17), false, context));
				}
				if (isReadinessSupported(8)) {
					readinessItems.add(new ReadinessItem(2, context.getString(R.string.egr_vvt_system), isReadinessIncomplete(16), false, context));
				}
			}
		}
		return readinessItems;
	}

	// Read selected pid list and convert into gauge items
	public ArrayList getGaugeItems(boolean forCsvConversion) {
		// Builds one PidSummary per selected PID, then one per extra sensor, and keeps the result
		// in unitList. When pids holds fewer than three entries the full PID table is loaded
		// first; units and short names come from the parameter database.
		ArrayList gauges = new ArrayList();

		if (pids == null || pids.size() < 3) loadPidDescriptions(false, true);

		if (this.pidNumbers.size() > 0 || extraSensors.size() > 0) {
			ParameterDatabaseHelper dbHelper = ParameterDatabaseHelper.getInstance(context);
			dbHelper.openDatabase();
			ArrayList rows = new ArrayList();
			String curLang;

			if (language.equals("sv")) {
				curLang = "desc_sv";
			} else {
				curLang = "desc_eng";
			}

			for (int i = 0; i < this.pidNumbers.size(); i++) {

				// For display, PIDs past the end of pids are left out, so the list can be shorter
				// than pidNumbers; the label comes from pidDescriptions at the PID number.
				if (!forCsvConversion) {
					if (pids.size() > this.pidNumbers.get(i)) {
						rows = dbHelper.query("SELECT unit," + curLang + "_short FROM pids WHERE pid_num = '" + this.pidNumbers.get(i) + "'", null);
						if (rows.size() > 0) {
							String unitName = "";
							if (((ArrayList) rows.get(0)).size() > 1) {
								unitName = (String) ((ArrayList) rows.get(0)).get(1);
							}
							gauges.add(new PidSummary(pidDescriptions.get(this.pidNumbers.get(i)).get(0),
									unitName, (String) ((ArrayList) rows.get(0)).get(0), R.drawable.values, context));
						} else {
							gauges.add(new PidSummary(pidDescriptions.get(this.pidNumbers.get(i)).get(0),
									"", "blank", R.drawable.values, context));
						}
					}

				} else {

					// For CSV conversion every PID is kept, and one without a database row is
					// labelled with its command, so PID 12 reads 010c.
					int pidNumber = pidNumbers.get(i);

					String pidHex = "01";

					if (Integer.toHexString(pidNumber).length() == 1) {
						pidHex += "0";
					}

					pidHex += Integer.toHexString(pidNumber);

					if (pidNumbers.size() > i) rows = dbHelper.query("SELECT unit," + curLang + "_short FROM pids WHERE pid_num = '" + pidNumbers.get(i) + "'", null);
					if (rows.size() > 0) {
						if (pidNumbers.size() > i) {
							String unitName = "";
							if (((ArrayList) rows.get(0)).size() > 1) {
								unitName = (String) ((ArrayList) rows.get(0)).get(1);
							}
							gauges.add(new PidSummary(pidDescriptions.get(this.pidNumbers.get(i)).get(0),
									unitName, (String) ((ArrayList) rows.get(0)).get(0), R.drawable.values, context));
						}
					} else {
						gauges.add(new PidSummary(pidHex, pidHex, "", R.drawable.values, context));
					}
				}
			}
			if (gaugeNames.size() < 1) {
				loadGaugeNames();
			}
			// Battery gauges get the fixed short label Batt. and unit V, consumption gauges their
			// own label and the consumption unit string.
			for (int j = 0; j < extraSensors.size(); j++) {

				if (extraSensors.get(j) == 0) {
					gauges.add(new PidSummary((String) gaugeNames.get(0), "Batt.", "V", R.drawable.values, context));
				}
				if (extraSensors.get(j) == 1) {
					gauges.add(new PidSummary((String) gaugeNames.get(1), "F\u00f6rbr.", context.getString(R.string.consumption_unit), R.drawable.values, context));
				}
			}

			dbHelper.close();
		}
		unitList = gauges; // store the list for later reference
		return gauges;
	}

	// Read snapshot units into a list
	public ArrayList getSnapshotUnits() {
		// One unit per snapshot key, in key order: keys with BAT give V, keys with CON the
		// consumption unit, and any other key is read as a PID from characters 2-3, so 010D gives
		// PID 13 and its unit, or the command text when the database has no row.
		ArrayList units = new ArrayList();

		ParameterDatabaseHelper dbHelper = ParameterDatabaseHelper.getInstance(context.getApplicationContext());
		dbHelper.openDatabase();

		for (int i = 0; i < snapshotPids.size(); i++) {

			String snapshotPid = snapshotPids.get(i);

			if (!snapshotPid.trim().contains("BAT") && !snapshotPid.contains("CON")) {

				int pidNumber = Integer.parseInt(snapshotPid.substring(2, 4), 16);

				String pidHex = "01";

				if (Integer.toHexString(pidNumber).length() == 1) {
					pidHex += "0";
				}

				pidHex += Integer.toHexString(pidNumber);

				ArrayList rows = dbHelper.query("SELECT unit FROM pids WHERE pid_num = '" + pidNumber + "'", null);

				if (rows.size() > 0) {
					units.add((String) ((ArrayList) rows.get(0)).get(0));
				} else {
					units.add(pidHex);
				}

			} else if (snapshotPid.trim().contains("BAT")) {
				units.add("V");
			} else if (snapshotPid.contains("CON")) {
				units.add(context.getString(R.string.consumption_unit));
			}
		}
		dbHelper.close();

		return units;
	}

	// Extract fault codes from a CAN or non-CAN response and store them.
	public void storeDtcs(String fullMessage, String frameHeader, boolean dataStore) {

		// Turns raw DTC reply lines into codes of four hex characters and adds them to the
		// matching list. On CAN (protocols 6 to 9) the frame headers are stripped line by line. On
		// every other protocol each line loses a fixed head and tail. With dataStore true the
		// protocol is read from logData.protocol and the codes go to the logData lists.
		String messageLines[] = fullMessage.split("\n");
		String dtcString = new String();

		int protocolType = protocol;

		if (dataStore) {
			if (this.dataStore.logData.protocol != null) {
				protocolType = Integer.parseInt(this.dataStore.logData.protocol.trim());
			}
		}

		if (protocolType >= 6 && protocolType <= 9) {

			Log.e("ICDataModel", "CAN! DO DTC! ");

			String previousFrameNum = "";

			for (int i = 0; i < messageLines.length; i++) {

				messageLines[i] = messageLines[i].replaceAll("[ \t\r\n]", "");

				Log.d("alexCAN29Hunt ", messageLines[i]);

				String frameNum = "";

				// Separate CAN messages from the same ecu
				if (protocolType == 6 || protocolType == 8) {
					// Following lines carrying the same frame label are joined as one frame; a
					// line whose label differs starts a new frame.
					frameNum = messageLines[i].substring(3, 5);
				} else if (protocolType == 7 || protocolType == 9) {
					frameNum = messageLines[i].substring(6, 8);
				}

				// previousFrameNum holds the previous line's frameNum. It starts empty, so
				// the first line always takes the new-frame path.
				if (frameNum.equals(previousFrameNum)) {

					// Remove the header only

					if (protocolType == 7 || protocolType == 9) {
						dtcString += messageLines[i].substring(10);
					}

					if (protocolType == 6 || protocolType == 8) {
						dtcString += messageLines[i].substring(6);
					}

				} else { // new frame

					if (protocolType == 7 || protocolType == 9) {

						// New frame on 29-bit CAN: with the mode byte at offsets 10-11, data
						// starts at 14, past the byte after it, unless the rest is just 00; with
						// the mode byte at 12-13, data starts at 16; otherwise everything from 10
						// is taken.
						if (messageLines[i].substring(10, 12).equals(frameHeader)) {

							if (!messageLines[i].substring(12).equals("00")) {
								dtcString += messageLines[i].substring(14);
							}

						} else if (messageLines[i].substring(12, 14).equals(frameHeader)) {

							dtcString += messageLines[i].substring(16);

						} else {
							dtcString += messageLines[i].substring(10);
						}
					}

					if (protocolType == 6 || protocolType == 8) {

						// 11-bit CAN repeats the pattern with headers four characters shorter:
						// mode at 6 means data from 10, mode at 8 means data from 12, and a line
						// of ten characters or fewer without the mode at 6 adds nothing.
						if (messageLines[i].substring(6, 8).equals(frameHeader)) {

							if (!messageLines[i].substring(8).equals("00")) {
								dtcString += messageLines[i].substring(10);
							}

						} else if (messageLines[i].length() > 10) {

							if (messageLines[i].substring(8, 10).equals(frameHeader)) {
								dtcString += messageLines[i].substring(12);
							} else {
								dtcString += messageLines[i].substring(6);
							}
						}
					}
				}

				// Strip CAN 00 ends
				if (dtcString.length() > 0 && dtcString.length() % 4 > 0 && dtcString.trim().endsWith("00")) {
					// Trailing 00 padding is dropped when the text is not a whole number of
					// four-character codes, so 013300, six characters long, becomes 0133.
					dtcString = dtcString.substring(0, dtcString.length() - 2);
				}

				previousFrameNum = frameNum;
			}
		} else {

			Log.e("ICDataModel", "Not CAN! DO DTC! ");

			// Remove header and command from every line
			for (int i = 0; i < messageLines.length; i++) {

				Log.e("ICDataModel", "messageLines[i] " + messageLines[i]);

				messageLines[i] = messageLines[i].replaceAll("[ \t\r\n]", "");

				// Each non-CAN line loses its first eight and its last two characters.
				dtcString += messageLines[i].substring(8, messageLines[i].length() - 2);
			}

			Log.e("ICDataModel", "messageLines ***************************************");
		}

		ArrayList dynamicDtcArray;

		// Live calls fill storedDtcs or pendingDtcs according to frameHeader 43 or 47; calls for a
		// log fill the log's lists instead.
		if (!dataStore) {

			if (frameHeader.equals("43")) {
				dynamicDtcArray = storedDtcs;
			} else {
				dynamicDtcArray = pendingDtcs;
			}

		} else {

			if (frameHeader.equals("43")) {
				dynamicDtcArray = this.dataStore.logData.storedDtcs;
			} else {
				dynamicDtcArray = this.dataStore.logData.pendingDtcs;
			}
		}

		// Every 4 hex characters make one fault code
		for (int n = 0; n < dtcString.length(); n += 4) {

			try {
				// Each four-character group becomes a code, so 0133 gives the prefix ObdUtils
				// returns for 0 plus 133. P0000 and codes already listed are skipped, and a
				// trailing group shorter than four characters is logged and skipped.
				String returnString = ObdUtils.getDtcPrefix(dtcString.substring(n, n + 1)) + dtcString.substring(n + 1, n + 4);

				if (!returnString.equals("P0000") && !dynamicDtcArray.contains(returnString)) {

					dynamicDtcArray.add(returnString);

					Log.e("ICDataModel", "Add faultcode: " + returnString);
				}

			} catch (StringIndexOutOfBoundsException e) {
				Log.e("ICDataModel", "Error decoding fault code " + dtcString);
			}
		}

		// The counts always come from the live lists, even when a log's lists were just filled.
		dtcTotal = storedDtcs.size() + pendingDtcs.size();
		storedDtcCount = storedDtcs.size();
		pendingDtcCount = pendingDtcs.size();

		// Notify when new codes were found
		if (dtcTotal > lastDtcTotal) {

			// Runs only when the total grew past the last notice. The notification names the
			// newest stored code, or the newest pending one when no stored code exists, and with
			// notifications enabled a single location fix is requested; alert 7 is sent either
			// way.
			NotificationHelper helper = new NotificationHelper(context.getApplicationContext());

			if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("notification_enabled", true)) {

				if (storedDtcs.size() > 0) {

					String lastCode = (String) storedDtcs.get(storedDtcs.size() - 1);

					if (dtcTotal == 1) {
						helper.showNotification(dtcTotal + " " + context.getString(R.string.note_code_found), context.getString(R.string.note_codes_last) + " " + lastCode, 0);
					} else {
						helper.showNotification(dtcTotal + " " + context.getString(R.string.note_codes_found), context.getString(R.string.note_codes_last) + " " + lastCode, 0);
					}
				} else {
					String lastCode = (String) pendingDtcs.get(pendingDtcs.size() - 1);

					if (dtcTotal == 1) {
						helper.showNotification(dtcTotal + " " + context.getString(R.string.note_pendingcode_found), context.getString(R.string.note_codes_last) + " " + lastCode, 0);
					} else {
						helper.showNotification(dtcTotal + " " + context.getString(R.string.note_pendingcodes_found), context.getString(R.string.note_codes_last) + " " + lastCode, 0);
					}
				}

				// Single location update
				notifier = LocationTracker.getInstance(context);

				notifier.enableSingleUpdate();
				notifier.fetchLocation(false);
			}

			sendAlert(7);
			lastDtcTotal = dtcTotal;
		}
	}

	public void resetDtcCounts() {
		// Zeroing lastDtcTotal makes the next storeDtcs that finds any code notify again; the code
		// lists and the stored and pending counts stay as they are.
		dtcTotal = 0;
		lastDtcTotal = 0;

		// Reset CAN buffers
		dtcBuffer = "";
		pendingDtcBuffer = "";
	}

	public ArrayList getPendingDtcs(boolean fromDataStore) {
		return getDtcDescriptions("47", fromDataStore);
	}

	public ArrayList getStoredDtcs(boolean fromDataStore) {
		return getDtcDescriptions("43", fromDataStore);
	}

	// Get DTC descriptions from the SQLite database
	private ArrayList getDtcDescriptions(String header, boolean fromDataStore) {

		// Returns two-element lists, code then description, for the live or log lists chosen by
		// header and fromDataStore; with no codes it returns one pair of the no-codes text and an
		// empty string.
		ArrayList localDtcs;
		ArrayList faultCodes = new ArrayList();

		String noCodeFound;

		if (header.equals("43")) {
			localDtcs = storedDtcs;
			noCodeFound = context.getString(R.string.no_dtcs);
		} else {
			localDtcs = pendingDtcs;
			noCodeFound = context.getString(R.string.no_pending_dtcs);
		}

		if (fromDataStore) {
			if (header.equals("43")) {
				localDtcs = dataStore.logData.storedDtcs;
				noCodeFound = context.getString(R.string.no_dtcs);
			} else {
				localDtcs = dataStore.logData.pendingDtcs;
				noCodeFound = context.getString(R.string.no_pending_dtcs);
			}
		}

		// Open DTC descriptions database
		IcdtcDatabaseHelper dbHelper = IcdtcDatabaseHelper.getInstance(context);
		dbHelper.openDatabase();
		ArrayList faultCode;
		ArrayList rows;

		String curLang;

		if (language.equals("sv")) {
			curLang = "swedish";
		} else {
			curLang = "english";
		}

		// Iterate through the DTC list and fetch descriptions
		for (int i = 0; i < localDtcs.size(); i++) {
			rows = dbHelper.query("SELECT fault_code, " + curLang + " FROM t_dtc WHERE fault_code = '" + localDtcs.get(i) + "'", null);

			// Fill missing values from english or with a generic text
			for (int j = 0; j < rows.size(); j++) {

				// A null column in Swedish is looked up again in English by the same query, row j
				// and column k; if that is null too, or any column is null in English, it becomes
				// the manufacturer-specific text. Only the first row is kept afterwards.
				ArrayList row = (ArrayList) rows.get(j);

				for (int k = 0; k < row.size(); k++) {

					if (row.get(k) == null) {

						if (curLang.equals("swedish")) {

							String line = (String) ((ArrayList) dbHelper.query("SELECT fault_code, english FROM t_dtc WHERE fault_code = '" + localDtcs.get(i) + "'", null).get(j)).get(k);

							if (line != null) {
								row.set(k, line);
							} else {
								row.set(k, context.getString(R.string.manufacturer_specific));
							}

						} else {
							row.set(k, context.getString(R.string.manufacturer_specific));
						}
					}
				}
			}

			if (rows.size() != 0) {
				faultCodes.add(rows.get(0));
			} else {
				// A code with no database row is returned with the manufacturer-specific text.
				faultCode = new ArrayList();
				faultCode.add(localDtcs.get(i));
				faultCode.add(context.getString(R.string.manufacturer_specific));
				faultCodes.add(faultCode);
			}
		}

		if (faultCodes.size() == 0) {
			faultCode = new ArrayList();
			faultCode.add(noCodeFound);
			faultCode.add("");
			faultCodes.add(faultCode);
		}
		dbHelper.close();

		return faultCodes;
	}

	// Get the description of a single DTC from the SQLite database
	public ArrayList getDtcDescription(String code) {

		// The result differs by outcome: a known code gives one string, the code, a colon and the
		// text, while an unknown code gives two elements, the code and the manufacturer-specific
		// text.
		IcdtcDatabaseHelper dbHelper = IcdtcDatabaseHelper.getInstance(context);
		dbHelper.openDatabase();

		ArrayList faultCodes = new ArrayList();

		String curLang = language.equals("sv") ? "swedish" : "english";

		ArrayList rows = dbHelper.query("SELECT fault_code, " + curLang + " FROM t_dtc WHERE fault_code = '" + code + "'", null);

		if (rows.size() != 0) {
			faultCodes.add(((ArrayList) rows.get(0)).get(0) + " : " + ((ArrayList) rows.get(0)).get(1));
		} else {
			faultCodes = new ArrayList();
			faultCodes.add(code);
			faultCodes.add(context.getString(R.string.manufacturer_specific));
		}

		dbHelper.close();

		return faultCodes;
	}

	// Decode incoming VIN message
	public void decodeVin(String response) {

		// An empty reply changes nothing, and any exception, such as a reply without 49, is caught
		// and also leaves the previous VIN text.
		if (response.length() == 0) {
			return;
		}

		try {

			Log.e("ICDataModel", "decodeVIN, protocol: " + protocol);

			String[] messageLines = response.substring(response.indexOf("49")).split("\n");
			String vinHex = new String();

			for (int i = 0; i < messageLines.length; i++) {

				messageLines[i] = messageLines[i].replaceAll("[ \t\r\n]", "");

				if (protocol >= 6 && protocol <= 9) {

					if (i == 0) {
						vinHex = vinHex + messageLines[i].substring(messageLines[i].indexOf("49") + 6);
					} else if (protocol != 6 && protocol != 8) {
						vinHex = vinHex + messageLines[i].substring(10);
					} else {
						vinHex = vinHex + messageLines[i].substring(6);
					}

				} else if (i == 0) {
					vinHex = vinHex + messageLines[i].substring(messageLines[i].indexOf("49") + 12, messageLines[i].length() - 2);
				} else {
					vinHex = vinHex + messageLines[i].substring(messageLines[i].indexOf("49") + 6, messageLines[i].length() - 2);
				}
			}

			Log.e("ICDataModel", vinHex);

			vinText = "";

			// Pairs of hex become characters, so 3132 gives 12. If FF appears anywhere, nothing is
			// added and the VIN stays empty; an odd final character is ignored; a pair that is not
			// hex clears the text built so far while later pairs still append.
			for (int i = 0; i < vinHex.length(); i += 2) {
				if (vinHex.length() >= (i + 2) && !vinHex.contains("FF")) {
					try {
						if (vinHex.length() >= (i + 2)) {
							vinText += Character.toString((char) Integer.parseInt(vinHex.substring(i, i + 2), 16));
						} else if (vinHex.length() == (i + 1)) {
							vinText += Character.toString((char) Integer.parseInt(vinHex.substring(i, i + 1), 16));
						}
					} catch (NumberFormatException nfe) {
						Log.e("ICDataModel", "Error parseInt decodeVin: " + vinHex.substring(i, i + 2));
						vinText = "";
					}
				}
			}
			// True only when at least one character was decoded.
			vinAvailable = vinText.length() > 0;

		} catch (Exception e) {
			Log.e("ICDataModel", "Error decoding VIN ");
		}
	}

	// Get VIN
	public String getVin() {
		// vinText is null after reset and empty after a failed decode; both give the empty string
		// resource.
		if (vinText == null || vinText.length() == 0) {
			return context.getString(R.string.empty);
		} else {
			return vinText;
		}
	}

	// Check if protocol search failed, and clear its response
	public boolean isProtocolSearchFailed() {

		boolean failed;

		// Reads and clears the stored reply in one step, so only an exact OK counts, and a second
		// call without a new reply returns true.
		if (getResponse(ObdCommand.PROTOCOL_SEARCH).equals("OK")) {
			responses.put(ObdCommand.PROTOCOL_SEARCH.getCommand(), "");
			failed = false;
		} else {
			responses.put(ObdCommand.PROTOCOL_SEARCH.getCommand(), "");
			failed = true;
		}

		return failed;
	}

	public boolean hasEraseConfirmation() {
		// Looks for 44 anywhere in the last erase reply.
		return getResponse(ObdCommand.ERASE_DTC).contains("44");
	}

	public boolean isResponseOk() {
		return responseOk;
	}

	// Reset the model when the dongle is disconnected
	public void reset() {
		// Clears the data tied to one vehicle: codes, readiness, VIN, header mode, DTC counters
		// and PID tables; protocol, the reply map, lowestEcu and the graphs are left as they are.
		storedDtcs = null;
		pendingDtcs = null;
		storedDtcs = new ArrayList();
		pendingDtcs = new ArrayList();
		readinessBits = null;
		vinText = null;
		vinAvailable = false;
		headerMode = 2;
		resetDtcCounts();
		resetPids();
	}

	// The PID lists start afresh: the placeholder at index 0 and no support range read
	private void resetPids() {
		pidDescriptions = new ArrayList();
		pids = new ArrayList();
		PidInfo newPid = new PidInfo();
		newPid.selected = true;
		pids.add(newPid);

		pidNumbers = new ArrayList();

		support0120 = false;
		support0140 = false;
		support0160 = false;
		support0180 = false;
		support01A0 = false;
		support01C0 = false;
	}

	// A new scan: the PID lists start afresh for the support read that follows (a second status
	// check while the scan starts may have filled them), and the 0101 reply's readiness is read
	public void startScan(int scanMode) {
		resetPids();
		parseReadiness(pid0101Response);
	}

	// Get max value
	public float getMaxValue(int gaugeNum) {
		// gaugeNum must be 0 to 4, since the statistic arrays have five slots; higher numbers
		// throw ArrayIndexOutOfBoundsException.
		return maxValues[gaugeNum];
	}

	// Get min value
	public float getMinValue(int gaugeNum) {
		return minValues[gaugeNum];
	}

	// Get average value
	public float getAverage(int gaugeNum) {
		float average = 0;
		// Positions 5 and up return 0. With no samples at a position, 0 divided by 0 in float
		// arithmetic yields NaN.
		if (gaugeNum < sums.length && gaugeNum < sampleCounts.length) {
			try {
				average = (float) sums[gaugeNum] / sampleCounts[gaugeNum];
			} catch (ArithmeticException ae) {
				Log.e("ICDataModel", "GetAverage divide by zero");
			}
		}
		return average;
	}

	// Get peak value
	public float getPeakValue() {
		return peakValue;
	}

	// Get low value
	public float getLowValue() {
		return lowValue;
	}

	// Get average value from sample sum and count
	public float getAverageSample() {
		float average;
		try {
			// sampleSum is cast to float before the division, so with no samples the result is
			// NaN.
			average = (float) sampleSum / sampleCount;
		} catch (ArithmeticException ae) {
			Log.e("ICDataModel", "GetAverage divide by zero");
			average = 0;
		}
		return average;
	}

	// Add sample value to sum and increase the amount of samples
	public void addSample(float sample) {
		// Peak and low are tracked across every sample since the instance was built, since nothing
		// here resets them.
		if (sample > peakValue) {
			peakValue = sample;
		}
		if (sample < lowValue) {
			lowValue = sample;
		}
		sampleSum += sample;
		sampleCount++;
	}

	public void updateStatistics(ObdCommand command, float value) {

		// Walks every gauge position, PIDs first, then extra sensors at pidNumbers.size() plus
		// their index. With pidNumbers 12 and 13 and extraSensors holding 0, a battery value
		// updates position 2 only, and a reply to 010D updates position 1, because 0D is 13.
		for (int i = 0; i < pidNumbers.size() + extraSensors.size(); i++) {

			// Handle the battery voltage separately
			if (command.toString().contains("BATTERY") && maxValues.length > i) {

				// Battery values update only the battery sensor's own position. PID positions are
				// never touched by battery values.
				if (i >= pidNumbers.size()) {

					for (int j = 0; j < extraSensors.size(); j++) {

						if (j == i - pidNumbers.size() && extraSensors.get(j) == 0) {

							if (value > maxValues[i]) {
								maxValues[i] = value;
							}
							if (value < minValues[i]) {
								minValues[i] = value;
							}
							sums[i] += value;
							sampleCounts[i]++;
						}
					}
				}

			} else {

				// Regular PID within the stored pid range
				if (i < pidNumbers.size() && pids.size() > pidNumbers.get(i)) {

					// PID positions past the end of pids or beyond the five statistic slots are
					// skipped.
					if (pidNumbers.get(i) == Integer.parseInt(command.getCommand().substring(2, 4), 16) && maxValues.length > i) {

						Log.e("graftest", "maxValues: " + command.getCommand());

						Log.e("graftest", "value: " + value);
						Log.e("graftest", "maxValues[i]: " + maxValues[i]);

						if (value > maxValues[i]) {

							Log.e("graftest", "in i if");

							maxValues[i] = value;
						}
						sums[i] += value;
						sampleCounts[i]++;
						if (value < minValues[i]) {
							minValues[i] = value;
						}
					}
				}
			}
		}
	}

	// Update statistics at a gauge position
	public void updateStatisticsAt(int pidNum, float value) {

		// Positions beyond the five slots are ignored.
		if (pidNum < maxValues.length) {

			if (value > maxValues[pidNum]) {
				maxValues[pidNum] = value;
			}
			if (value < minValues[pidNum]) {
				minValues[pidNum] = value;
			}
			sums[pidNum] += value;
			sampleCounts[pidNum]++;
		}
	}

	// Add the latest values to the graph series
	public void updateGraphs(boolean snapshot) {

		// Appends one point per gauge position from the stored replies, after checking each live
		// PID's value; x is the series' item count, so points are evenly spaced however much time
		// passed between calls.
		nowTime = System.currentTimeMillis();
		elapsedMillis = elapsedMillis + (nowTime - lastUpdateTime);

		ObdCommand command = ObdCommand.fromCommand("");

		if (validArray == null || validArray.length != pidNumbers.size()) {
			createValidationArrays();
		}

		for (int i = 0; i < pidNumbers.size() + extraSensors.size(); i++) {

			// Snapshot mode builds the command with lowercase hex, such as 010c, and does no
			// validation; live mode pads PIDs up to 15 with a 0 and uppercases, so 12 gives 010C
			// and 16 gives 0110, then validates the stored value.
			if (snapshot && i < pidNumbers.size()) {

				String icCommand = "01";

				int pidNumber = pidNumbers.get(i);

				if (Integer.toHexString(pidNumber).length() == 1) {
					icCommand += "0";
				}

				icCommand += Integer.toHexString(pidNumber);

				command = ObdCommand.fromCommand(icCommand);

			} else if (!snapshot && i < pidNumbers.size()) {

				String icCommand = "01";

				if (pidNumbers.get(i) <= 15) {
					icCommand += "0";
				}

				int pidNumber = pidNumbers.get(i);

				icCommand += Integer.toHexString(pidNumber).toUpperCase();

				command = ObdCommand.fromCommand(icCommand);

				String numString = (String) this.responses.get(command.getCommand());

				if (!ICarDTCMainActivity.pidDialogOpen) validateValue(numString, icCommand, i);
			}

			boolean sensorDataFlag = false;

			// At an extra sensor position the battery reads the BATTERY_VOLTAGE reply, while the
			// consumption sensor is computed rather than read.
			if (i >= pidNumbers.size()) {
				if (extraSensors.get(i - pidNumbers.size()) == 0) {
					command = ObdCommand.BATTERY_VOLTAGE;
				}
				if (extraSensors.get(i - pidNumbers.size()) == 1) { // consumption sensor
					sensorDataFlag = true;
				}
			}

			// Update consumption graph
			float consumption = -99999;
			// -99999 means there is no usable MAF or speed and adds no point; the first three
			// computations add a point of 0.
			if (sensorDataFlag == true && graphSeries.size() > i && (consumption = calculateConsumption()) != -99999) {
				graphSeries.get(i).add(graphSeries.get(i).getItemCount(), consumption);

				// Keep the last 100 values
				if (graphSeries.size() > i && graphSeries.get(i).getItemCount() > 100) {
					// Once a series reaches 101 points the oldest is dropped and the rest are
					// re-added from x 0, leaving 100 points at x 0 to 99.
					XYSeries shiftedSeries = new XYSeries("");
					for (int p = 1; p < graphSeries.get(i).getItemCount(); p++) {
						shiftedSeries.add(p - 1, graphSeries.get(i).getY(p));
					}
					graphSeries.get(i).clear();
					for (int p = 0; p < shiftedSeries.getItemCount(); p++) {
						graphSeries.get(i).add(p, shiftedSeries.getY(p));
					}
				}
			}

			// Check for failure responses
			if (sensorDataFlag == false
					&& !(((String) responses.get(command.getCommand())).contains("NO DATA"))
					&& !(((String) responses.get(command.getCommand())).contains("7F 01 12"))
					&& !(((String) responses.get(command.getCommand())).contains("-99999.0"))) {

				// Only replies that parse as a float are plotted; decoded values are stored as
				// float text, so 850.0 plots, while raw reply text is skipped and logged.
				int num = 0;

				// Check that the response is a number
				try {
					Float.parseFloat((String) responses.get(command.getCommand()));
					num = 1;
				} catch (Exception e) {
				}

				if (num > 0) {

					try {
						graphSeries.get(i).add(graphSeries.get(i).getItemCount(), Float.parseFloat((String) responses.get(command.getCommand())));
					} catch (Exception e) {
						Log.e("ICDataModel", "Exception on add value updateGraphArrays");
						Log.e("ICDataModel", "dynamic_pids_data size: " + graphSeries.size() + " tempSM.getMsg(): " + command.getCommand() + "float: " + Float.parseFloat((String) responses.get(command.getCommand())) + " i: " + i);
					}

					// Keep the last 100 values
					if (graphSeries.size() > i && graphSeries.get(i).getItemCount() > 100) {
						// Same trimming to 100 points as for the consumption series.
						XYSeries shiftedSeries = new XYSeries("");
						for (int p = 1; p < graphSeries.get(i).getItemCount(); p++) {
							shiftedSeries.add(p - 1, graphSeries.get(i).getY(p));
						}
						graphSeries.get(i).clear();
						for (int p = 0; p < shiftedSeries.getItemCount(); p++) {
							graphSeries.get(i).add(p, shiftedSeries.getY(p));
						}
					}

				} else {

					Log.e("ICDataModel", "Invalid number updateGraphArrays: " + (String) responses.get(command.getCommand()));
					Log.e("ICDataModel", "Invalid number updateGraphArrays: protocol " + protocol);
				}
			}
		}

		// Saving the time here makes the next call add only the gap since this one to
		// elapsedMillis.
		lastUpdateTime = nowTime;
	}

	// Validate a pid value and store the result in the validation array
	public boolean validateValue(String value, String pidCommand, int curNum) {

		// Marks position curNum in validArray, which must already match pidNumbers. A valid value
		// also stops the activity's timers if a disconnect is pending; an invalid one raises alert
		// 19 with the PID command. The -99999.0 text written by markPidsStale counts as invalid.
		boolean valid = true;

		Log.d("ValidCheck", value + " " + pidCommand + " " + curNum);

		if (!value.contains("SEARCHING...")
				&& !value.contains("STOPPED")
				&& !value.equals("?")
				&& !value.equals("-99999.0")
				&& !value.equals("-")
				&& value.length() > 0) {

			if (ICarDTCMainActivity.isDisconnectPending()) {
				ICarDTCMainActivity.stopTimers();
			}
			validArray[curNum] = true;

		} else { // invalid data

			ICarDTCMainActivity.logToFile("bad data (invalid):" + value);

			sendAlertWithQuestion(19, pidCommand); // alert the calling activity for a validation issue

			validArray[curNum] = false;
			valid = false;
		}

		return valid;
	}

	// Reset the graphs and statistics
	public void resetGraphs() {

		// A new list of five series replaces the old one, so anything still holding the old series
		// keeps its data; statistics return to their starting extremes.
		graphSeries = new ArrayList();
		for (int i = 0; i < 5; i++) {
			graphSeries.add(new XYSeries("", i));
		}

		for (int i = 0; i < maxValues.length; i++) {
			maxValues[i] = -10000;
		}
		for (int i = 0; i < minValues.length; i++) {
			minValues[i] = 10000;
		}
		for (int i = 0; i < sums.length; i++) {
			sums[i] = 0;
		}
		for (int i = 0; i < sampleCounts.length; i++) {
			sampleCounts[i] = 0;
		}

		elapsedMillis = 0;

		// Mark all PIDs as stale when we reset graphs
		markPidsStale();
	}

	// Mark the selected pid values as stale
	public void markPidsStale() {

		// Commands in pids are built with lowercase hex, such as 010c, so they are uppercased
		// before the lookup; only keys already present get -99999.0, which updateGraphs skips.
		for (int i = 0; i < pidNumbers.size(); i++) {

			if (pids.size() > pidNumbers.get(i) && responses.containsKey(pids.get(pidNumbers.get(i)).command.toUpperCase())) {
				responses.put(pids.get(pidNumbers.get(i)).command.toUpperCase(), "-99999.0");
			}
		}
	}

	// Calculate fuel consumption from MAF and speed, averaged over three samples
	public float calculateConsumption() {

		// Check if we have data. A reply that could not be decoded is stored as its raw text and
		// counts as no data.
		try {
			if (getResponse(ObdCommand.MODE01_MAF_AIRFLOW).trim().equals("") ||
					getResponse(ObdCommand.MODE01_SPEED).trim().equals("") ||
					Float.parseFloat(getResponse(ObdCommand.MODE01_MAF_AIRFLOW)) == -99999 ||
					Float.parseFloat(getResponse(ObdCommand.MODE01_SPEED)) == -99999) {

				return -99999;
			}
		} catch (NumberFormatException e) {
			return -99999;
		}
		// Rate is MAF times 0.332, then scaled per 100 units of speed when moving: MAF 10.0 at
		// speed 50 gives 3.32 and then 6.64. At speed 0 the raw product is used. Speed is cut to a
		// whole number first.
		float fuelRate = Float.parseFloat(getResponse(ObdCommand.MODE01_MAF_AIRFLOW)) * (float) 0.332;
		int currentSpeed = (int) Float.parseFloat(getResponse(ObdCommand.MODE01_SPEED));

		Log.e("consump", ".MODE01_MAF_AIRFLOW:" + getResponse(ObdCommand.MODE01_MAF_AIRFLOW));

		Log.e("consump", "currentSpeed:" + currentSpeed);

		if (currentSpeed > 0) {
			fuelRate = (fuelRate * 100) / currentSpeed;
		}

		// Results above 100 are replaced by the last accepted rate.
		if (fuelRate > 100) {
			fuelRate = lastConsumption;
		}

		lastConsumption = fuelRate;

		Log.e("consump", "consump: " + fuelRate);
		Log.e("consump", "--------------------------------------------");

		consumptionHistory[2] = consumptionHistory[1];
		consumptionHistory[1] = consumptionHistory[0];
		consumptionHistory[0] = fuelRate;
		consumptionSum = 0;

		Log.e("consump", "consump: " + fuelRate);

		// The first three calls only count and return 0; from the fourth call on, the mean of the
		// three newest rates is returned.
		if (consumptionSamples >= 3) {

			for (int i = 0; i < consumptionHistory.length; i++) {
				consumptionSum += consumptionHistory[i];
			}

			return consumptionSum / 3;

		} else {
			consumptionSamples++;
		}
		return 0;
	}

	// Calculate fuel consumption given the MAF and speed value
	public float calculateConsumptionRate(float maf, int speed) {
		// Same formula and averaging as calculateConsumption on given values, sharing its history
		// and counter, so calls to either method feed one running average.
		float fuelRate = (float) 0.332 * maf;
		if (speed > 0) {
			fuelRate = (fuelRate * 100) / speed;
		}
		if (fuelRate > 100) {
			fuelRate = lastConsumption;
		}
		consumptionHistory[2] = consumptionHistory[1];
		consumptionHistory[1] = consumptionHistory[0];
		consumptionHistory[0] = fuelRate;
		consumptionSum = 0;
		if (consumptionSamples >= 3) {
			for (int j = 0; j < consumptionHistory.length; j++) {
				consumptionSum += consumptionHistory[j];
			}
			return consumptionSum / 3;
		} else {
			consumptionSamples++;
		}
		return 0;
	}

	// Erase snapshot values
	public void clearSnapshots() {
		snapshotValues.clear();
	}

	// Set sampling state
	public void setSampling(boolean sampling) {
		this.sampling = sampling;
	}

	// Sampling check
	public boolean isSampling() {
		return sampling;
	}

	// Log loading state: nothing reads it, so it is not kept
	public void setLogLoading(boolean loading) {
	}

	// Log in flash check
	public boolean isLogInFlash() {
		return logInFlash;
	}

	// Save the dtc, readiness and location data to a file
	public void saveDtcFile(String fileName) {

		// These characters become underscores, so a:b?c is saved as a_b_c.txt; the directory is
		// created if absent, and a failure there is only logged.
		String[] restrictedChars = new String[] {"|", "\\", "?", "*", "<", "\"", ":", ">"};
		File savedDir = new File(appFilesDir.getPath() + dtcSaveDir);
		if (!savedDir.exists()) {
			if (savedDir.mkdirs()) {
				Log.e("ICDataModel", "created save directory ");
			} else {
				Log.e("ICDataModel", "FAILED to create save directory ");
			}
		}

		for (String c : restrictedChars) {
			if (fileName.contains(c)) {
				fileName = fileName.replace(c, "_");
			}
		}

		try {

			// Sections go under the marker lines dtc, pdtc, test and location that loadDtcFile
			// switches on; each code line is the code, a colon and space, then the description.
			// Any exception is caught and printed.
			FileWriter writer = new FileWriter(appFilesDir.getPath() + dtcSaveDir + fileName + ".txt");

			// Write DTCs
			writer.write("dtc" + "\r\n");

			ArrayList dtcCodes = getStoredDtcs(false);

			for (int i = 0; i < dtcCodes.size(); i++) {
				for (int j = 0; j < ((ArrayList) dtcCodes.get(i)).size(); j++) {
					writer.write((String) ((ArrayList) dtcCodes.get(i)).get(j));
					if (j == 0) {
						writer.write(": ");
					}
				}
				writer.write("\r\n");
			}
			writer.write("pdtc" + "\r\n");

			dtcCodes = getPendingDtcs(false);

			for (int i = 0; i < dtcCodes.size(); i++) {
				for (int j = 0; j < ((ArrayList) dtcCodes.get(i)).size(); j++) {
					writer.write((String) ((ArrayList) dtcCodes.get(i)).get(j));
					if (j == 0) {
						writer.write(": ");
					}
				}
				writer.write("\r\n");
			}

			writer.write("test" + "\r\n");
			ArrayList readinessItems = getReadinessItems();
			for (int i = 0; i < readinessItems.size(); i++) {
				writer.write(((ReadinessItem) readinessItems.get(i)).title + " : " + ((ReadinessItem) readinessItems.get(i)).getStatusText());
				writer.write("\r\n");
			}

			// Latest location
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Location comes from the last values saved in preferences, 0.0 and an empty street
			// when none were saved, written as latitude, longitude, altitude, then street.
			Float longitude = prefs.getFloat("gps_latest_longitude", (float) 0.0);
			Float latitude = prefs.getFloat("gps_latest_latitude", (float) 0.0);
			Float altitude = prefs.getFloat("gps_latest_altitude", (float) 0.0);

			String streetval = prefs.getString("gps_latest_street", "");

			writer.write("location" + "\r\n");
			writer.write(latitude + "\r\n");
			writer.write(longitude + "\r\n");
			writer.write(altitude + "\r\n");
			writer.write(streetval + "\r\n");

			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Read a saved dtc file: dtcs, pending dtcs, readiness and location lists
	public ArrayList loadDtcFile(String fileName) {

		// Splits the file by marker lines into four lists returned in the order codes, pending
		// codes, readiness, location; lines before any marker count as codes. A file that cannot
		// be opened or read gives whatever lists were filled, empty if none.
		String line = null;
		File dtcFile = new File(appFilesDir.getPath() + dtcSaveDir, fileName);

		Log.e("ICDataModel", "load dtc: " + dtcFile.toString());

		BufferedReader reader = null;
		ArrayList dtcDesc = new ArrayList();
		ArrayList pendingDtcDesc = new ArrayList();
		ArrayList readinessDesc = new ArrayList();
		ArrayList location = new ArrayList();
		ArrayList endArray = new ArrayList();
		int state = 0;
		try {
			reader = new BufferedReader(new FileReader(dtcFile), 400);

			while ((line = reader.readLine()) != null) {
				if (line.toString().trim().equals("dtc")) {
					state = 0;
				} else if (line.toString().trim().equals("pdtc")) {
					state = 1;
				} else if (line.toString().trim().equals("test")) {
					state = 2;
				} else if (line.toString().trim().equals("location")) {
					state = 3;
				} else if (state == 0) {
					dtcDesc.add(line.toString());
				} else if (state == 1) {
					pendingDtcDesc.add(line.toString());
				} else if (state == 2) {
					readinessDesc.add(line.toString());
				} else if (state == 3) {
					location.add(line.toString());
				}
			}
			reader.close();
		} catch (IOException ioe) {

		}
		endArray.add(dtcDesc);
		endArray.add(pendingDtcDesc);
		endArray.add(readinessDesc);
		endArray.add(location);
		for (String loc : ((ArrayList<String>) location)) {
			Log.d("alex load result", "" + loc);
		}
		return endArray;
	}

	// Get a list of files in the dtc save directory
	public String[] listDtcFiles() {
		File dir = new File(appFilesDir.getPath() + dtcSaveDir);
		// Null when the directory cannot be listed; names come back in the order set by
		// NewestFirstComparator.
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}

		String[] fileNames = new String[files.length];

		Arrays.sort(files, new NewestFirstComparator(this));

		for (int i = 0; i < fileNames.length; i++) {
			fileNames[i] = files[i].getName();
		}
		return fileNames;
	}

	// Clear pid values when adapter disconnects
	public void clearPidValues() {

		for (int i = 0; i < pidNumbers.size(); i++) {

			if (pids.size() > pidNumbers.get(i) && responses.containsKey(pids.get(pidNumbers.get(i)).command.toUpperCase())) {
				responses.put(pids.get(pidNumbers.get(i)).command.toUpperCase(), "-99999.0");
			}
		}
	}

	public boolean areArraysReady() {

		boolean arraysReady = false;

		// Needs createValidationArrays to have run, since a null array throws. With non-empty
		// arrays it is true when validArray matches pidHexArray, or matches both fail-count
		// arrays; with no PIDs it is true only when an extra sensor is selected.
		if (validArray.length != 0 &&
				pidHexArray.length != 0 &&
				noDataFailCounts.length != 0 &&
				ecuFailCounts.length != 0) {

			if (validArray.length == pidHexArray.length
					|| validArray.length == noDataFailCounts.length && validArray.length == ecuFailCounts.length) {
				arraysReady = true;
			}

		} else if (extraSensors.size() != 0) { // override if we do not have PIDs
			arraysReady = true;
		}

		return arraysReady;
	}

	public void createValidationArrays() {

		ICarDTCMainActivity.logToFile("Array creation start");

		// Position i of pidNumbers indexes every validation array, so all four are rebuilt at its
		// size: valid flags true, fail counts 0, hex commands from getPidHex. Counts gathered so
		// far are lost.
		int pidAdd = pidNumbers.size();

		validArray = createValidArray(pidAdd);
		pidHexArray = createPidHexArray(pidAdd);
		noDataFailCounts = createFailCounts(pidAdd);
		ecuFailCounts = createFailCounts(pidAdd);

		ICarDTCMainActivity.logToFile("Array creation finished: " +
				pidAdd + " " +
				validArray.length + " " +
				pidHexArray.length + " " +
				noDataFailCounts.length + " " +
				ecuFailCounts.length);
	}

	private Boolean[] createValidArray(int length) {

		Boolean[] array = new Boolean[length];

		Log.d("alex new validarray", "size" + array.length + " - " + pidNumbers.size());

		for (int i = 0; i < array.length; i++) {
			array[i] = true;
		}

		return array;
	}

	private String[] createPidHexArray(int length) {

		String array[] = new String[length];

		Log.d("alex new pidhexarray", "size" + array.length + " - " + pidNumbers.size());

		for (int i = 0; i < pidNumbers.size(); i++) {
			array[i] = getPidHex(i).trim().toString();
		}

		return array;
	}

	private Integer[] createFailCounts(int length) {

		Integer[] array = new Integer[length];

		Log.d("alex new nodatainarowrray", "size" + array.length + " - " + pidNumbers.size());

		for (int i = 0; i < array.length; i++) {
			array[i] = 0;
		}

		return array;
	}

	public String getPidHex(int curNum) {

		String pidHex;

		// Positions past the PIDs are extra sensors: BAT for the battery, empty for consumption. A
		// PID past the end of pids also gives an empty string; otherwise PID 12 gives c, padded to
		// 010c and returned as 010C.
		if (curNum >= pidNumbers.size()) {

			if (extraSensors.get(curNum - pidNumbers.size()) == 0) {
				pidHex = "BAT";
			} else {
				pidHex = "";
			}

		} else if (pids.size() > pidNumbers.get(curNum)) {

			pidHex = "" + Integer.toHexString(pidNumbers.get(curNum));

			if (pidHex.length() == 1) {
				pidHex = "010" + pidHex;
			} else {
				pidHex = "01" + pidHex;
			}

		} else {
			pidHex = "";
		}

		Log.d("pidhex", pidHex);

		return pidHex.toUpperCase();
	}

	// Save the graph series values to a json text file
	public void saveSnapshot(String fileName, String tag, XYSeries[] series) {

		// Same file-name cleaning as saveDtcFile. The JSON holds one key, tag, whose array holds
		// every series' y values in series order, so two series of 3 and 2 points give one array
		// of 5; x values are not saved.
		String[] restrictedChars = new String[] {"|", "\\", "?", "*", "<", "\"", ":", ">"};
		File savedDir = new File(appFilesDir.getPath() + snapshotDir);
		if (!savedDir.exists()) {
			if (savedDir.mkdirs()) {
				Log.e("ICDataModel", "created snapshot save directory ");
			} else {
				Log.e("ICDataModel", "FAILED to create snapshot save directory ");
			}
		}

		for (String c : restrictedChars) {
			if (fileName.contains(c)) {
				fileName = fileName.replace(c, "_");
			}
		}

		try {

			FileWriter writer = new FileWriter(appFilesDir.getPath() + snapshotDir + fileName + ".txt");

			JSONObject dataSnapshot = new JSONObject();
			JSONArray dataArray = new JSONArray();

			for (int n = 0; n < series.length; n++) {
				for (int j = 0; j < series[n].getItemCount(); j++) {
					dataArray.put(series[n].getY(j));
				}
			}
			dataSnapshot.put(tag, dataArray);

			writer.write(dataSnapshot.toString());

			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Load a graph snapshot
	public void loadSnapshot(String snapName, ICarDTCMainActivity activity) {

		// Only a weak reference to the activity is kept, so the rebind at the end is skipped if
		// the activity is gone.
		WeakReference<ICarDTCMainActivity> activityRef = new WeakReference<ICarDTCMainActivity>(activity);

		File file = new File(appFilesDir.getPath() + snapshotDir + snapName);

		String content = "";

		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(file), 16384);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			reader = null;
		}
		if (reader != null) {
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined into one JSON text; a file that cannot be opened leaves it
					// empty, and the parse below then fails and is logged.
					content += line.replace("\r\n", "");
				}
			} catch (IOException ioe) {
				Log.e("json ", "ioexception! ");
			}
			try {
				reader.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		JSONObject list = null;
		try {
			list = new JSONObject(content);
		} catch (JSONException ioe) {
			ioe.printStackTrace();
		}

		if (list != null) {

			ArrayList pidArray = new ArrayList();
			ArrayList dataArray = new ArrayList();
			// Each key becomes a snapshot PID, and its values are fed to the log manager as
			// samples for that key's position.
			dataStore.resetLogState();

			Iterator<String> keys = list.keys();
			while (keys.hasNext()) {
				String key = keys.next();

				pidArray.add(key);

				try {
					JSONArray jsonArray = list.getJSONArray(key);

					ArrayList pidValues = new ArrayList();

					for (int j = 0; j < jsonArray.length(); j++) {
						pidValues.add(Float.valueOf((float) jsonArray.getDouble(j)));
						dataStore.addSample(pidArray.size() - 1, (float) jsonArray.getDouble(j));
					}
					dataArray.add(pidValues);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// These replace the previous snapshot lists; the duration below uses the first key's
			// list, so 300 values give 60 seconds.
			snapshotPids = pidArray;
			snapshotValues = dataArray;

			// duration in seconds, one sample per 200 ms
			dataStore.logData.totalSeconds = snapshotValues.get(0).size() / 5;

			ICarDTCMainActivity mainActivity = activityRef.get();

			if (mainActivity != null) {
				mainActivity.graphController.bindView(ICarDTCMainActivity.logListLayout, true);
			}

		} else {
			Log.e("ICDataModel", "Json parsing failed in loadGraphSnapshot ");
		}
	}

	// Get a list of files in the snapshot directory
	public String[] listSnapshotFiles() {
		File dir = new File(appFilesDir.getPath() + snapshotDir);

		// Null when the directory cannot be listed; names are sorted with
		// NewestFirstFileComparator.
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}

		String[] fileNames = new String[files.length];

		Arrays.sort(files, new NewestFirstFileComparator(this));

		for (int i = 0; i < fileNames.length; i++) {
			fileNames[i] = files[i].getName();
		}
		return fileNames;
	}

	// Checks if this filename already exists in the snapshot directory
	public boolean snapshotExists(String fileName) {

		// Compares exact file names, including the .txt that saveSnapshot adds.
		boolean matchesName = false;

		Log.d("filenames", "Checking " + fileName);

		String[] snapshots = listSnapshotFiles();

		if ((snapshots != null) && (snapshots.length > 0)) {
			for (String snap : snapshots) {
				Log.d("filenames", "comparing to " + snap);
				if (snap.equals(fileName)) {
					matchesName = true;
				}
			}
		}
		return matchesName;
	}

	// Count files in the snapshot directory
	public int countSnapshots() {

		File dir = new File(appFilesDir.getPath() + snapshotDir);

		// 0 when the directory does not exist or cannot be listed.
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		} else {
			return files.length;
		}
	}

	// Count files in the dtc save directory
	public int countDtcFiles() {

		File dir = new File(appFilesDir.getPath() + dtcSaveDir);

		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		} else {
			return files.length;
		}
	}

	// Deletes the selected snapshot
	public boolean deleteSnapshot(String fileName) {
		// The name must include the extension; true only when the file was removed.
		File file = new File(appFilesDir.getPath() + snapshotDir + fileName);
		return file.delete();
	}

	// Deletes the selected dtc file
	public boolean deleteDtcFile(String fileName) {
		File file = new File(appFilesDir.getPath() + dtcSaveDir + fileName);
		return file.delete();
	}

	// Get the saved dtc files, creating the directory if needed
	public File[] getDtcFiles() {
		// Creates the directory first, yet listFiles can still return null if that creation
		// failed.
		File savedDir = new File(appFilesDir.getPath() + dtcSaveDir);
		if (!savedDir.exists()) {
			if (savedDir.mkdirs()) {
				Log.e("ICDataModel", "created dtc save directory ");
			} else {
				Log.e("ICDataModel", "FAILED to create dtc save directory ");
			}
		}
		return new File(appFilesDir.getPath() + dtcSaveDir).listFiles();
	}

	// Get the saved snapshot files, creating the directory if needed
	public File[] getSnapshotFiles() {
		File savedDir = new File(appFilesDir.getPath() + snapshotDir);
		if (!savedDir.exists()) {
			if (savedDir.mkdirs()) {
				Log.e("ICDataModel", "created snapshot save directory ");
			} else {
				Log.e("ICDataModel", "FAILED to create snapshot save directory ");
			}
		}
		return new File(appFilesDir.getPath() + snapshotDir).listFiles();
	}

	// Checks if this filename already exists in the dtc save directory
	public boolean dtcFileExists(String fileName) {
		// Exact name match against listDtcFiles, so the .txt extension must be included.
		boolean matchesName = false;
		Log.d("filenames", "Checking " + fileName);
		String[] dtcFiles = listDtcFiles();
		if ((dtcFiles != null) && (dtcFiles.length > 0)) {
			for (String file : dtcFiles) {
				Log.d("filenames", "comparing to " + file);
				if (file.equals(fileName)) {
					matchesName = true;
				}
			}
		}
		return matchesName;
	}
}
