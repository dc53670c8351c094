package se.lorbevik.icardtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

import se.lorbevik.icardtc.cloud.CloudManager;
import se.lorbevik.icardtc.device.BluetoothDeviceHelper;

/**
 * Extends TabActivity, whose getTabHost supplies the three tabs built in onCreate; fields mix
 * static state shared with other classes and per-instance views and flags.
 */
public class ICarDTCMainActivity extends TabActivity {

	/**
	 * Intent extra keys shared with GenericDialogActivity: TYPEOFDIALOG selects which dialog it
	 * shows, ADDITIONALSTRINGS carries a String[] of texts for it, and ANSWERSTRING is read back
	 * from its result Intent as a log name, a DTC save name or a file to delete.
	 */
	private static final String TYPEOFDIALOG = "se.lorbevik.icardtc.TYPEOFDIALOG";
	private static final String ADDITIONALSTRINGS = "se.lorbevik.icardtc.ADDITIONALSTRINGS";
	private static final String ANSWERSTRING = "se.lorbevik.icardtc.ANSWERSTRING";

	/**
	 * Request codes for startActivityForResult, switched on in onActivityResult. SHOW_DIALOG is
	 * used for the settings screen and EXIT_DIALOG for most GenericDialogActivity prompts, each
	 * with its own set of result codes; WELCOME_DIALOG results fall to the default case.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int SHOW_DIALOG = 3;
	private static final int EXIT_DIALOG = 4;
	private static final int WELCOME_DIALOG = 5;

	/**
	 * Set true when showPidListDialog opens the PID picker; kept static so code outside this
	 * instance can read it.
	 */
	public static boolean pidDialogOpen;
	public static Locale locale;
	/**
	 * realtimeView and dataLogView are static, so other classes reach the panels without an
	 * activity reference; releaseResources sets both to null.
	 */
	public static RealtimeListPanel realtimeView;
	/**
	 * Timer threads are static so stopTimers, also static, can interrupt them without an instance.
	 */
	private static Thread noDataThread;
	/**
	 * Guard read by startDisconnectTimer: while it is true no new DisconnectTimer starts. It is
	 * changed through setDisconnectPending, which also logs the caller tag.
	 */
	static boolean disconnectPending;
	private static Thread disconnectThread;
	private static Thread realtimeThread;
	public static GraphPanel dataLogView;
	public static ProgressDialog logProgressDialog;
	/**
	 * Mode last passed to showPidListDialog as pidModeWanted, kept static for readers outside the
	 * dialog.
	 */
	public static int pidListMode;
	public static LinearLayout logListLayout;
	/**
	 * Raised by incrementNoDataCount on each startNoDataTimer call and zeroed by resetNoDataCount.
	 */
	static int noDataCount;
	/**
	 * log4j logger created once by initFileLogger; while it is null, logToFile writes to logcat
	 * instead of the file.
	 */
	private static Logger fileLogger;
	/**
	 * True while the type 43 progress screen is believed open. showProgress and dismissProgress
	 * keep it in step, and several read steps only update the progress text when it is already
	 * set.
	 */
	public static boolean progressShowing;
	/**
	 * Read once in onCreate from the default display; onConfigurationChanged uses local copies and
	 * leaves these unchanged.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static String appVersion;
	/**
	 * Gate for retryLogFetch: a retry timer starts while logRetryPending is set and logRetryCount
	 * is below 10.
	 */
	public static boolean logRetryPending;
	public static int logRetryCount;
	/**
	 * Fallback build stamp; onCreate replaces it with the timestamp of classes.dex inside the
	 * installed package when that entry can be read.
	 */
	public static String buildDate = "2014.03.14";
	/**
	 * Interface identity strings; "-" and empty are their start values.
	 */
	public static String interfaceName = "-";
	public static String interfaceVersion = "";
	public static String interfaceBuildDate = "-";
	/**
	 * Static lifecycle flag: onPause and onStop set it, onResume clears it.
	 */
	public static boolean paused = false;
	/**
	 * Set by startRealtime and setupLogPanel, cleared by stopRealtime and onLogClosed; requestExit
	 * and startRealtimeThread read it.
	 */
	public static boolean realtimeActive = false;
	/**
	 * The connection objects are static, so they outlive one activity instance; setupInterfaceComm
	 * reuses whichever exist, and onDestroy stops them and sets them to null.
	 */
	static BluetoothCommService mCommService = null;
	static MessageHandler responseBuffer = null;
	static MessageScheduler commandQueue = null;
	/**
	 * Index of the visible page layout, 0 to 5, used by setPage, hidePage and showPage;
	 * showConnectError writes into connectTxt only when it is 0.
	 */
	public static int currentPage = 0;
	public static boolean fileLoggingEnabled = true;
	/**
	 * Source for nextId; starts at 1 and wraps back to 1 after 0x00FFFFFF.
	 */
	private static final AtomicInteger idCounter = new AtomicInteger(1);

	/**
	 * Set by requestExit when tab 1 is current or realtime is running.
	 */
	public boolean realtimeWanted;
	final CloudManager cloudReporter = new CloudManager(this);
	/**
	 * Snapshot of the log setup taken in startLogSession: PID list, extended sensor list and the
	 * fault-logging flag.
	 */
	String logPids;
	String logExtended;
	boolean logFaults;
	boolean logWhenConnected;
	/**
	 * Last value passed to setInterfaceState.
	 */
	int interfaceState;
	public Toast toast;
	SharedPreferences prefs;

	//Views
	ViewFlipper mainFlipper;
	LinearLayout splashLayout;
	LinearLayout masterLayout;
	LinearLayout connectScreenLayout;
	LinearLayout mainScreenLayout;
	LinearLayout grafScreenLayout;
	LinearLayout dtcScreenLayout;
	LinearLayout dtcSavedScreenLayout;
	LinearLayout logScreenLayout;
	ImageView splashLogo;
	ImageView splashLogoGlow;
	LinearLayout splashTextGroup;
	ReadinessListAdapter savedDtcAdapter;
	public BluetoothDeviceHelper deviceHelper;
	ImageButton connectButton;
	private Button reconnectButton;
	private Button noBtButton;
	private Button faultcodesButton;
	private TextView startConnectTxt;
	TextView connectTxt;
	private ImageView settingsImage;
	private ImageView settingsImage2;
	private ImageView statusPendingIcon;
	private ImageView statusOkIcon;
	private ImageView statusFaultIcon;
	private ImageView statusDisconnectedIcon;
	private ImageView statusLogIcon;
	private ImageView statusPausedIcon;
	private ImageView statusInterfaceIcon;
	private TextView connectedTxt;
	private TextView readinessTxt;
	public ProgressBar startProgressBar;
	public AlertDialog infoDialog;
	public Dialog pidListDialog;
	public Handler logPanelHandler;
	public LogGraph graphController;
	public LinearLayout logInProgressLayout;
	public TextView savedLogTxt;
	ScrollView logScrollView;
	boolean noDataTimerActive;
	public AlertDialog customDialog;
	private ListView dtcList;
	private ListView dtcListSaved;
	ReadinessListAdapter dtcAdapter;
	private PidListAdapter pidAdapter;
	/**
	 * Created for settings result 2208 when not in mode 2, and dropped in releaseResources.
	 */
	BatteryLogController reconnectSequence;
	boolean reconnectRequested;
	/**
	 * Holds the pending InitTimeoutTask; startInitTimeout removes earlier posts before arming a
	 * new one, so only the latest timeout can fire.
	 */
	private Handler timeoutHandler;
	TextView dialogCountTxt;
	Handler logStartDelayHandler;
	private LogListCreator logListAdapter;
	Handler logStartTimeoutHandler;
	Handler continuousPIDHandler;
	private TextView numDtcTxt;
	private TextView protocolTxt;
	private TextView vinTxt;
	private TextView dtcStatusTxt;
	private Button eraseButton;
	Button parametersButton;
	private ImageView reloadButton;
	private ImageView saveDtcButton;
	private ImageView saveSavedDtcButton;
	Button logButton;
	ImageButton logMarkButton;
	Button logGetButton;
	private ImageView logBackButton;
	private LinearLayout logPanel;
	TextView logProgressTxt;
	LinearLayout logPauseIcon;
	private ImageView iconDiagnose;
	private ImageView iconLiveData;
	private ImageView iconLog;
	private ImageView iconDiagnoseOrange;
	private ImageView iconLogOrange;
	private ImageView iconLiveDataOrange;
	private ImageView iconLiveDataHidden;
	private ImageView iconDiagnoseHidden;
	private ImageView iconLogHidden;
	TabHost tabHost;

	//Flags
	public boolean firstLaunch;
	public boolean hideWelcomeScreen;
	public boolean markCooldown;
	public boolean extraFlag;
	public boolean logAfterScan;
	public boolean connectWaiting;
	public boolean pidsLoaded;
	public boolean showLiveDataAfterScan;
	public boolean logWasPaused;
	public boolean getLogRequested;
	public boolean startLogRequested;
	public boolean showDtcAfterScan;
	boolean distanceErrorPending = false;

	DecimalFormat valueFormat = new DecimalFormat();
	DecimalFormat averageFormat = new DecimalFormat();
	BluetoothAdapter mBluetoothAdapter = null;
	DataModel dataModel = null;
	/**
	 * Reset to 0 at the start of each scanAll that finds the link in state 3.
	 */
	int scanState = 0;
	/**
	 * Tab selected by settings result 2052 when the link is not in state 3.
	 */
	int fallbackTab = 0;
	public ArrayList logListItems = new ArrayList<>();
	// 0 = readiness incomplete, 1 = complete, 2 = unknown
	private int readinessStatus = 1;
	public ArrayList extraItems = new ArrayList<>();
	/**
	 * Passed to DataModel and BluetoothCommService as their message target; onDestroy removes its
	 * pending work and sets it to null.
	 */
	private Handler messageHandler = new MainMessageHandler(this);
	/**
	 * One ObdCommand per realtime slot: queuePidCommands fills slots from 0 for PIDs and
	 * queueVoltageCommands puts the battery command right after them, so the five slots match the
	 * "/ 5" count shown in the PID dialog.
	 */
	ObdCommand[] pidCommands = new ObdCommand[5];
	/**
	 * In/out texts for formatResponse and formatResponseAt: the formatters parse each as a float
	 * and write back rounded text, valueText3 with averageFormat and the others with valueFormat.
	 */
	String valueText1 = "";
	String valueText2 = "";
	String valueText3 = "";
	String valueText4 = "";
	/**
	 * Fixed patterns; oneDecimal formats consumption and slot statistics, noDecimals the freeze
	 * frame values.
	 */
	DecimalFormat twoDecimals = new DecimalFormat("0.00");
	DecimalFormat oneDecimal = new DecimalFormat("0.0");
	DecimalFormat noDecimals = new DecimalFormat("0");

	/**
	 * Sets up logging, records version, build stamp and display size, then, when a Bluetooth
	 * adapter exists, creates the model, wires the views and listeners, adds the three tabs and
	 * starts the splash timers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("ICAR_DTC_MAIN", "+ ON CREATE +");

		// With readAgain false the XML defaults are applied only the first time, so values the
		// user changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// The file logger starts before anything else so the header lines below reach the log
		// file.
		initFileLogger(ICarDTCMainActivity.this);

		logToFile("\n*************************************************************");
		logToFile(" + Starting new log file + ");

		logToFile("Running on device: " + DeviceUtils.getDeviceName());
		logToFile("With Android OS Version: " + Build.VERSION.RELEASE + " SDK Version: " + Build.VERSION.SDK_INT);
		// When the package lookup fails, appVersion keeps its earlier static value, null on a
		// first start, and that is what gets logged.
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Log.e("ICAR_DTC_MAIN", "App Version: " + appVersion);
			logToFile("App Version: " + appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ICAR_DTC_MAIN", "No app version name found. ");
			logToFile("App Version: " + appVersion);
		}
		// The build stamp is the modification time of classes.dex inside the APK, formatted as
		// "HH:mm:ss, yyyy-MM-dd". A missing entry throws a NullPointerException, which the catch
		// below handles like any other failure by keeping the preset buildDate.
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			zf.close();
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss, yyyy-MM-dd");
			buildDate = sdf.format(date).trim();
			logToFile("App build date: " + buildDate);
		} catch (Exception e) {
			logToFile("Could not get app build date, using " + buildDate);
		}

		// getWidth and getHeight give the size in the current orientation; later code compares
		// them to choose the portrait or landscape arrangement of the diagnose tab.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		logToFile("Device display: Width: " + screenWidth + " Heigth: " + screenHeight);

		logToFile("--- onCreate Start ---");
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		locale = Locale.getDefault();
		currentPage = 0;
		firstLaunch = true;

		deviceHelper = new BluetoothDeviceHelper(this);

		// Get local Bluetooth adapter
		Log.e("ICAR_DTC_MAIN", "GET BT ADAPTER");

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		logToFile("Get default bluetooth adapter...");

		// Without an adapter the rest of setup is skipped and dataModel stays null, which onResume
		// and onDestroy test for.
		if (mBluetoothAdapter == null) {
			Intent discon = new Intent(this, GenericDialogActivity.class);
			discon.putExtra(TYPEOFDIALOG, 1);//No_Bluetooth
			startActivity(discon);
			logToFile("No default bluetooth adapter in this device! Returning.");
			return;
		}

		// Notification id 1 is cancelled in onDestroy and requestExit, and posted again after
		// result 1006 and in onNewIntent.
		NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
		String notificationTitle = getString(R.string.notification_program_in_background_title);
		String notificationBody = getString(R.string.notification_program_in_background_text);
		notificationHelper.showNotification(notificationTitle, notificationBody, 1);

		Log.e("ICAR_DTC_MAIN", "Create model!");
		logToFile("DataModel create... ");
		// The model's activity and handler fields are pointed at this instance here, and activity
		// again in onResume; onDestroy sets both to null.
		dataModel = DataModel.getInstance(this, messageHandler);
		dataModel.activity = this;
		dataModel.handler = messageHandler;

		dataModel.supportBits = "";

		// Mode 2 is the start state: updateInfoText shows placeholder VIN and protocol for it and
		// updateAllViews maps it to display state 0.
		dataModel.mode = 2;
		logToFile("Interface Status = INTERFACE_NOT_CONNECTED");

		mainFlipper = (ViewFlipper) findViewById(R.id.viewFlipperMain);
		splashLayout = (LinearLayout) findViewById(R.id.splashLayout);
		splashLogo = (ImageView) findViewById(R.id.splashLogo);
		splashLogoGlow = (ImageView) findViewById(R.id.splashLogoGlow);
		splashTextGroup = (LinearLayout) findViewById(R.id.splashTextGroup);
		masterLayout = (LinearLayout) findViewById(R.id.masterLayout);
		connectScreenLayout = (LinearLayout) findViewById(R.id.connectScreen_linearLayout);
		mainScreenLayout = (LinearLayout) findViewById(R.id.mainScreen_linearLayout);
		grafScreenLayout = (LinearLayout) findViewById(R.id.grafScreenLayout);
		dtcScreenLayout = (LinearLayout) findViewById(R.id.dtcScreenLayout);
		dtcSavedScreenLayout = (LinearLayout) findViewById(R.id.dtcSavedScreenLayout);
		logScreenLayout = (LinearLayout) findViewById(R.id.logScreenLayout);


		startProgressBar = (ProgressBar)findViewById(R.id.progressBarStart);

		// Logo, text and glow fade in during the splash; exitSplash later moves the flipper on to
		// the main screen.
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_logo);
		splashLogo.startAnimation(fadeIn);
		Animation fadeInText = AnimationUtils.loadAnimation(this, R.anim.fade_in_logo);
		splashTextGroup.startAnimation(fadeInText);
		Animation fadeInFade = AnimationUtils.loadAnimation(this, R.anim.fade_in_logo_glow);
		splashLogoGlow.startAnimation(fadeInFade);

		TextView logValueTxt = (TextView)findViewById(R.id.logValueTxt);
		logValueTxt.setText("");

		Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/titlefont.otf");
		TextView titleTxt = (TextView)findViewById(R.id.titlename);
		TextView splashTxt = (TextView)findViewById(R.id.splashText);
		titleTxt.setTypeface(titleFont);
		splashTxt.setTypeface(titleFont);

		// setupButtons runs after dataModel exists because it counts saved logs, DTC saves and
		// snapshots through the model.
		setupButtons();

		setupLogButtons();	

		// The status icons share one slot and updateStatusDisplay switches which is visible. At
		// start the disconnected icon shows and the fault, OK, pending, interface and log icons
		// are hidden.
		statusFaultIcon = (ImageView)findViewById(R.id.status_fault);
		statusFaultIcon.setOnClickListener(new ConnectOrDialogClickListener(this));

		statusPendingIcon=(ImageView)findViewById(R.id.status_pending);
		statusPendingIcon.setOnClickListener(new ConnectOrDialogAltClickListener(this));
		
		statusOkIcon =(ImageView)findViewById(R.id.status_ok);
		statusOkIcon.setOnClickListener(new ConnectOrDialogThirdListener(this));

		statusLogIcon =(ImageView)findViewById(R.id.status_log);
		statusLogIcon.setOnClickListener(new LogTabClickListener(this));

		statusPausedIcon = (ImageView)findViewById(R.id.status_paused);
		statusPausedIcon.setOnClickListener(new ReportTabClickListener(this));


		statusInterfaceIcon = (ImageView)findViewById(R.id.status_interface);
		statusInterfaceIcon.setOnClickListener(new EmptyClickListener(this));

		statusFaultIcon.setVisibility(View.GONE);
		statusOkIcon.setVisibility(View.GONE);
		statusPendingIcon.setVisibility(View.GONE);
		statusInterfaceIcon.setVisibility(View.GONE);
		statusLogIcon.setVisibility(View.GONE);

		statusDisconnectedIcon = (ImageView)findViewById(R.id.status_discon);
		statusDisconnectedIcon.setVisibility(View.VISIBLE);

		// startConnectTxt and connectTxt both refer to txtStartConnect, so text written through
		// either changes the same view.
		startConnectTxt = (TextView)findViewById(R.id.txtStartConnect); 
		startConnectTxt.setTextColor(Color.parseColor("#E8DC05"));
		startConnectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text1);
		startConnectTxt = (TextView)findViewById(R.id.txtStartConnect); 

		connectTxt = (TextView)findViewById(R.id.txtStartConnect); 

		settingsImage = (ImageView)findViewById(R.id.settingsImage); 
		settingsImage.setVisibility(View.VISIBLE);

		connectedTxt = (TextView)findViewById(R.id.txtConnected);
		connectedTxt.setText(getString(R.string.status_no_connection));

		numDtcTxt = (TextView)findViewById(R.id.txtNumOfDtcs);
		readinessTxt = (TextView)findViewById(R.id.txtReadinessStatus);
		protocolTxt = (TextView)findViewById(R.id.txtProtocol);
		vinTxt = (TextView)findViewById(R.id.txtVin);
		dtcStatusTxt = (TextView)findViewById(R.id.txtDtcStatus);
		dtcStatusTxt.setText(R.string.status_no_connection);

		logProgressTxt = (TextView)findViewById(R.id.logInProgressTxt);
		logPauseIcon = (LinearLayout)findViewById(R.id.logPauseIcon);

		dtcList = (ListView) findViewById(R.id.dtcList);
		// Both DTC lists use the same row layouts; dtcAdapter holds the live scan and
		// savedDtcAdapter the saved-codes screen.
		dtcAdapter = new ReadinessListAdapter(this, R.layout.dtc_entry, R.layout.dtc_separator, R.layout.dtc_topic_separator);
		dtcList.setAdapter(dtcAdapter);

		dtcListSaved = (ListView) findViewById(R.id.dtcListSaved);
		savedDtcAdapter = new ReadinessListAdapter(this, R.layout.dtc_entry, R.layout.dtc_separator, R.layout.dtc_topic_separator);
		dtcListSaved.setAdapter(savedDtcAdapter);

		dtcList.setOnItemClickListener(new FreezeFrameItemClickListener(this));
		splashLayout.setOnClickListener(new ButtonClickListener(this));

		LinearLayout realtimeViewHolder =(LinearLayout) findViewById(R.id.tabRTD);

		logInProgressLayout = (LinearLayout) findViewById(R.id.logInProgress);
		savedLogTxt = (TextView)findViewById(R.id.savedLogTxt);
		logScrollView = (ScrollView)findViewById(R.id.logScrollView);


		// realtimeView is static. clearLists empties its items and buildDtcList refills them.
		realtimeView = new RealtimeListPanel(dataModel.activity, realtimeViewHolder, dataModel, dataModel.getGaugeItems(false), masterLayout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Setup the tabs
		tabHost = getTabHost();
		// Tab order fixes the indices used elsewhere: 0 diagnose, 1 realtime parameters, 2 log
		// data. setTabIconState, the setCurrentTab calls and requestExit rely on these numbers.
		addTab(new TextView(this), this.getString(R.string.tab_home), R.id.tabDtc, R.layout.tabs);
		addTab(new TextView(this), this.getString(R.string.realtime_parameters), R.id.tabRTD, R.layout.tabs3);
		addTab(new TextView(this), this.getString(R.string.log_data), R.id.tabLog, R.layout.tabs4);


		// The tab icons live inside the inflated tab indicators, so they are looked up through
		// tabHost.
		iconLog = (ImageView)tabHost.findViewById(R.id.icon_tabs_log);
		iconDiagnose = (ImageView)tabHost.findViewById(R.id.icon_tabs_diagnose);
		iconLiveData = (ImageView)tabHost.findViewById(R.id.icon_tabs_live_data);
		Log.d("tab", ""+iconDiagnose.getLayoutParams().toString());

		iconLogOrange = (ImageView)tabHost.findViewById(R.id.icon_tabs_log_orange);
		iconDiagnoseOrange = (ImageView)tabHost.findViewById(R.id.icon_tabs_diagnose_orange);
		iconLiveDataHidden = (ImageView)tabHost.findViewById(R.id.icon_tabs_live_data_hidden);
		iconLogHidden = (ImageView)tabHost.findViewById(R.id.icon_tabs_log_hidden);
		iconDiagnoseHidden = (ImageView)tabHost.findViewById(R.id.icon_tabs_diagnose_hidden);

		tabHost.setCurrentTab(0);

		// Setup graph panel controller
		graphController = new LogGraph(dataModel);		

		setupTabListener();		

		// Each realtime detail row gets two listeners carrying its index i, one on its graph and
		// one on its max/avg area.
		for(int i = 0; i<realtimeView.detailLayouts.length; i++){
			View graphPanel = realtimeView.detailLayouts[i].findViewById(R.id.generalGraph);
			graphPanel.setOnClickListener(new OrientationLockListener(this, i));
			View statusText = realtimeView.detailLayouts[i].findViewById(R.id.maxAvgLayout);
			statusText.setOnClickListener(new ButtonIndexClickListener(this, i));			
		}

		// setupButtons leaves the connect button disabled; it is enabled here once the rest of the
		// screen is wired.
		connectButton.setImageResource(R.drawable.btn_connect);
		connectButton.setEnabled(true);

		logToFile("Starting intro timer.");
		// Two timers drive the splash: PlaceholderRunnable after 0.5 s and
		// ViewFlipperCheckRunnable after 4.7 s.
		Handler introHandler = new Handler();
		introHandler.postDelayed(new PlaceholderRunnable(this), 500);	
		Handler flipHandler = new Handler();
		flipHandler.postDelayed(new ViewFlipperCheckRunnable(this), 4700);	

		LinearLayout orientationTabWrapper = (LinearLayout)findViewById(R.id.tab_dtc_inc_orientation);
		LinearLayout orientationTabTexts = (LinearLayout)findViewById(R.id.tab_dtc_inc_texts);
		// Portrait, with width below height, stacks the diagnose tab contents vertically and
		// centres its texts; landscape sets them side by side, aligned left.
		if(screenWidth < screenHeight){
			orientationTabWrapper.setOrientation(LinearLayout.VERTICAL);
			orientationTabTexts.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		} else {
			orientationTabWrapper.setOrientation(LinearLayout.HORIZONTAL);
			orientationTabTexts.setGravity(Gravity.TOP | Gravity.LEFT);
		}

		logToFile("--- onCreate End --- ");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Handles the settings and exit menu items; any other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		switch(item.getItemId()) {

		// updateConnectedPref refreshes the 'connected' preference from the link state, and the
		// branch below writes 'logging', before the settings screen opens.
		case R.id.menu_settings:

			
			Intent settingsActivity = new Intent(dataModel.activity, SettingsScreenActivity.class);
			updateConnectedPref(true);
			
			//If logging, change preference to display logging fields
			if (dataModel.mode == 1
					|| dataModel.mode == 6
					|| dataModel.mode == 3) {
				Log.d("Devon", "logging set to true");

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("logging", true);
				editor.commit();
			}else {
				Log.d("Devon", "logging set to false");
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("logging", false);
				editor.commit();

			}

			
			startActivityForResult(settingsActivity, SHOW_DIALOG);

			break;
		case R.id.menu_exit:
			// The exit confirmation is dialog type 0; its EXIT_DIALOG results are handled in
			// onActivityResult, where 1001 calls requestExit.
			Intent exit = new Intent(dataModel.activity, GenericDialogActivity.class);
			exit.putExtra(TYPEOFDIALOG, 0);
			
			startActivityForResult(exit, EXIT_DIALOG);
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	/**
	 * Moves the flipper to its next child with a fade and, on the first call for this instance
	 * (firstLaunch is set in onCreate), opens the welcome dialog unless hide_welcome_screen is
	 * set. prefs is assigned here; onPidSupportRead, repairLog and result 1006 use the field
	 * directly, so it must be set before they run.
	 */
	final void exitSplash() {
		logToFile("Exit intro splash.");

		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mainFlipper.setInAnimation(fadeIn);
		mainFlipper.showNext();

		prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
		hideWelcomeScreen = prefs.getBoolean("hide_welcome_screen", false);

		if (!hideWelcomeScreen) {
			if (firstLaunch) {
				firstLaunch = false;
				Intent intent = new Intent(this, WelcomeDialogActivity.class);
				intent.putExtra("se.lorbevik.icardtc.WS", false);
				startActivityForResult(intent, WELCOME_DIALOG);
			}
		}
	}
	
	/**
	 * Lock-free id source: compareAndSet retries until no other thread changed the value in
	 * between, and the value before the step is returned. Ids run from 1 to 0x00FFFFFF (16777215);
	 * the call that returns 16777215 stores 1, so the next call returns 1 again.
	 */
	public static int nextId() {
		int current;
		int next;

		do {
			current = idCounter.get();
			next = current + 1;
			if (next > 0x00FFFFFF) { 
				next = 1;
			}
		} while (!idCounter.compareAndSet(current, next));
		return current;
	}

	/**
	 * Re-reads the display and resets only the orientation of the diagnose tab wrapper. The local
	 * width and height shadow the static fields, which keep their onCreate values.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();


		LinearLayout orientationTabWrapper = (LinearLayout)findViewById(R.id.tab_dtc_inc_orientation);

		if(screenWidth < screenHeight){
			orientationTabWrapper.setOrientation(LinearLayout.VERTICAL);
		} else {
			orientationTabWrapper.setOrientation(LinearLayout.HORIZONTAL);
		}

	}

	/**
	 * Posts TimeoutHandlerRunnable once after 1 s. Each call creates a new handler, and posts made
	 * through an earlier one stay queued on it.
	 */
	final void scheduleDelayedTask() {
		continuousPIDHandler = new Handler();
		continuousPIDHandler.postDelayed(new TimeoutHandlerRunnable(this), 1000);
	}
	
	private void setupTabListener() {
		tabHost.setOnTabChangedListener(new TabChangeListener(this)); 
	}

	/**
	 * Switches which of the stacked icons of a tab is visible: state 0 shows the plain icon, 1 the
	 * ...Orange one and 2 the ...Hidden one. Tab 1 has no Orange view, so state 1 leaves it
	 * unchanged. The null check covers the diagnose icons, which releaseResources clears, so calls
	 * after teardown do nothing.
	 */
	private void setTabIconState(int tabNum, int state){
		if(iconDiagnose!=null && iconDiagnoseHidden !=null && iconDiagnoseOrange!=null){
			switch(tabNum) {
			case 0://Diagnose
				if(state == 1){
					iconDiagnose.setVisibility(View.GONE);
					iconDiagnoseHidden.setVisibility(View.GONE);
					iconDiagnoseOrange.setVisibility(View.VISIBLE);}
				else if(state == 0){
					iconDiagnoseOrange.setVisibility(View.GONE);
					iconDiagnoseHidden.setVisibility(View.GONE);
					iconDiagnose.setVisibility(View.VISIBLE);					
				}
				else if(state == 2) {
					iconDiagnose.setVisibility(View.GONE);
					iconDiagnoseOrange.setVisibility(View.GONE);
					iconDiagnoseHidden.setVisibility(View.VISIBLE);
				}
				break;
			case 1://Live Data
				if(state != 1){
					if(state == 0){
						iconLiveDataHidden.setVisibility(View.GONE);
						iconLiveData.setVisibility(View.VISIBLE);
					}
					else if(state == 2) {
						iconLiveData.setVisibility(View.GONE);
						iconLiveDataHidden.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2://Log Data
				if(state == 1){
					iconLog.setVisibility(View.GONE);
					iconLogHidden.setVisibility(View.GONE);
					iconLogOrange.setVisibility(View.VISIBLE);}
				else if(state == 0){
					iconLogOrange.setVisibility(View.GONE);
					iconLogHidden.setVisibility(View.GONE);
					iconLog.setVisibility(View.VISIBLE);
				}
				else if(state == 2) {
					iconLogOrange.setVisibility(View.GONE);
					iconLog.setVisibility(View.GONE);
					iconLogHidden.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * Writes one boolean with commit, which stores it synchronously before returning, and fetches
	 * prefs first so the field is set even before exitSplash has run.
	 */
	public void savePreference(String valueIdentifier, boolean valueChange){
		prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(valueIdentifier, valueChange);
		editor.commit();
	}

	/**
	 * Applies one display state, named by its log tag, to tab icons, status icon, texts and
	 * buttons. Several states hand off to others: 4 goes to 12 when DTCs exist, 5 to 17 or 15, 6
	 * and 13 to 12 and 14 in mode 1, and 10 to 4, 5 or 3; states 4, 12 and 14 add 16 when
	 * readinessStatus is 0. Logging states write 'logging' true and state 0 writes it false.
	 * Unlisted codes such as 9 do nothing.
	 */
	public void updateStatusDisplay(int updateMode){
		switch(updateMode) {
		// No connection: texts are cleared, the disconnected icon shows and the fault and
		// log-fetch buttons look inactive, while their listeners stay attached.
		case 0:
			Log.d("Devonstate", "DIAGNOSE_NO_CONNECTION");
			setTabIconState(0,0);
			setTabIconState(1,2);
			setTabIconState(2,0);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.VISIBLE);
			dtcStatusTxt.setText(getString(R.string.status_no_connection));
			numDtcTxt.setText("");
			readinessTxt.setText("");
			connectedTxt.setText(getString(R.string.status_no_connection));
			updateInfoText();
			startConnectTxt.setTextColor(Color.parseColor("#E8DC05"));
			startConnectTxt.setText(getString(R.string.start_text));
			startConnectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text1);
			noBtButton.setVisibility(View.VISIBLE);
			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			reconnectButton.setVisibility(View.VISIBLE);
			logGetButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			logGetButton.setBackgroundResource(R.drawable.btn_inactive);
			savePreference("logging", false);
			break;
		// Connecting: the connect button stays disabled until a cancelled device pick or
		// showConnectError enables it again.
		case 1:
			Log.d("Devonstate", "DIAGNOSE_CONNECTING");
			setTabIconState(0,0);
			setTabIconState(1,2);
			setTabIconState(2,0);
			connectButton.setEnabled(false);
			connectTxt.setText(getString(R.string.connected));
			connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
			settingsImage.setVisibility(View.VISIBLE);	
			reconnectButton.setVisibility(View.GONE);
			connectedTxt.setText(getString(R.string.attempting_connection));
			break;
		// Car connected: the buttons look active again; status icons are left for a later state to
		// set.
		case 2:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_CAR");
			setTabIconState(0,0);
			setTabIconState(1,0);
			setTabIconState(2,0);
			reconnectButton.setVisibility(View.GONE);
			numDtcTxt.setText("");
			connectedTxt.setText(R.string.connected);
			updateInfoText();
			logGetButton.setTextColor(Color.WHITE);
			logGetButton.setBackgroundResource(R.drawable.btn_default);
			faultcodesButton.setTextColor(Color.WHITE);
			faultcodesButton.setBackgroundResource(R.drawable.btn_default);
			break;
		// Used when the protocol name is "-": the interface answered but no car protocol is known,
		// so fault codes look inactive while log fetch stays active.
		case 3:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_INTERFACE_ONLY");
			setTabIconState(0,0);
			setTabIconState(1,2);
			setTabIconState(2,0);
			statusInterfaceIcon.setVisibility(View.VISIBLE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			connectedTxt.setText(getString(R.string.connected_to_interface));
			updateInfoText();
			dtcStatusTxt.setText(R.string.connected_to_interface_only);
			numDtcTxt.setText("");
			readinessTxt.setVisibility(View.GONE);
			reconnectButton.setVisibility(View.VISIBLE);
			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			logGetButton.setTextColor(Color.WHITE);
			logGetButton.setBackgroundResource(R.drawable.btn_default);
			break;
		// With DTCs present state 12 is used instead, so the DTC count stays visible while
		// logging.
		case 4:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_LOGGING");
			if(dataModel.getDtcTotal() >0){
				updateStatusDisplay(12);
				break;
			}
			setTabIconState(0,0);
			setTabIconState(1,0);
			setTabIconState(2,1);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.VISIBLE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			dtcStatusTxt.setText(R.string.status_logging);
			numDtcTxt.setText("");
			updateInfoText();
			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			logGetButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			logGetButton.setBackgroundResource(R.drawable.btn_inactive);
			if(readinessStatus == 0){
				updateStatusDisplay(16);
			}
			savePreference("logging", true);
			break;
		// Paused logging: DTCs lead to 17 and incomplete readiness to 15, so this branch covers
		// neither.
		case 5:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_LOGGING_PAUSED");
			if(dataModel.getDtcTotal() > 0){
				updateStatusDisplay(17);
				break;
			}
			if(readinessStatus == 0){
				updateStatusDisplay(15);
				break;
			}
			setTabIconState(0,0);
			setTabIconState(1,2);
			setTabIconState(2,1);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.VISIBLE);
			connectedTxt.setText(R.string.connected);
			updateInfoText();
			dtcStatusTxt.setText(R.string.status_log_pause);
			numDtcTxt.setText("");
			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			logGetButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			logGetButton.setBackgroundResource(R.drawable.btn_inactive);
			savePreference("logging", true);
			break;
		// In mode 1 the logging-with-faults state 12 takes over, so the log icon stays visible.
		case 6:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_FAULTS");

			if(dataModel.mode == 1){
				updateStatusDisplay(12);
				break;
			}
			setTabIconState(0,1);
			setTabIconState(1,0);
			setTabIconState(2,0);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.VISIBLE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			updateInfoText();
			dtcStatusTxt.setText(getString(R.string.status_has_faults));
			numDtcTxt.setVisibility(View.VISIBLE);
			numDtcTxt.setText(getString(R.string.num_of_dtc) + ": " + dataModel.getDtcTotal());
			readinessTxt.setVisibility(View.GONE);
			readinessTxt.setText("");
			logGetButton.setTextColor(Color.WHITE);
			logGetButton.setBackgroundResource(R.drawable.btn_default);
			break;
		// Outside mode 1 the status text is set to no faults; in mode 1 it keeps what an earlier
		// logging state wrote. Status icons are not changed here.
		case 7:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_NO_FAULTS");
			setTabIconState(0,0);
			setTabIconState(1,0);
			setTabIconState(2,0);
			if(dataModel.mode != 1){
				dtcStatusTxt.setText(R.string.status_no_faults);
			}
			updateInfoText();
			numDtcTxt.setVisibility(View.GONE);
			numDtcTxt.setText("");
			readinessTxt.setVisibility(View.GONE);
			readinessTxt.setText("");
			logGetButton.setTextColor(Color.WHITE);
			logGetButton.setBackgroundResource(R.drawable.btn_default);
			break;
		// Pending DTCs: the count shown is getPendingDtcCount rather than the total.
		case 8:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_PENDING");
			setTabIconState(0,1);
			setTabIconState(1,0);
			setTabIconState(2,0);
			updateInfoText();
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.VISIBLE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			dtcStatusTxt.setText(R.string.status_has_faults);
			numDtcTxt.setVisibility(View.VISIBLE);
			numDtcTxt.setText(getString(R.string.num_of_dtc) + ": " + dataModel.getPendingDtcCount());
			readinessTxt.setVisibility(View.GONE);
			readinessTxt.setText("");
			logGetButton.setTextColor(Color.WHITE);
			logGetButton.setBackgroundResource(R.drawable.btn_default);
			break;
		// The OK icon shows only when there are no DTCs; the checks below then hand off to the
		// logging, paused or interface-only state where mode or protocol call for it.
		case 10:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_READINESS_COMPLETE");

			if(dataModel.getDtcTotal() == 0){
				setTabIconState(0,0);
				setTabIconState(1,0);
				setTabIconState(2,0);
				statusInterfaceIcon.setVisibility(View.GONE);
				statusLogIcon.setVisibility(View.GONE);
				statusFaultIcon.setVisibility(View.GONE);
				statusOkIcon.setVisibility(View.VISIBLE);
				statusPendingIcon.setVisibility(View.GONE);
				statusDisconnectedIcon.setVisibility(View.GONE);
				statusPausedIcon.setVisibility(View.GONE);
			}
			updateInfoText();
			logGetButton.setTextColor(Color.WHITE);
			logGetButton.setBackgroundResource(R.drawable.btn_default);
			if(dataModel.mode == 1){
				updateStatusDisplay(4);
				break;
			}
			if(dataModel.mode == 3){
				updateStatusDisplay(5);
				break;
			}
			if(dataModel.getProtocolName(false).equals("-")) {
				updateStatusDisplay(3);				
			}
			break;
		// The readiness text is set in any case; the pending icon and the hidden DTC count apply
		// only when there are no DTCs.
		case 11:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_READINESS_NOT_COMPLETE");
			setTabIconState(0,1);
			setTabIconState(1,0);
			setTabIconState(2,0);
			readinessTxt.setText(getText(R.string.readiness_tests) + ": " + getText(R.string.not_complete));
			readinessTxt.setVisibility(View.VISIBLE);
			if(dataModel.getDtcTotal() <= 0){
				statusInterfaceIcon.setVisibility(View.GONE);
				statusLogIcon.setVisibility(View.GONE);
				statusFaultIcon.setVisibility(View.GONE);
				statusOkIcon.setVisibility(View.GONE);
				statusPendingIcon.setVisibility(View.VISIBLE);
				statusDisconnectedIcon.setVisibility(View.GONE);
				statusPausedIcon.setVisibility(View.GONE);
				numDtcTxt.setVisibility(View.GONE);
				numDtcTxt.setText("");	
			}
			break;
		// Logging while DTCs exist: log icon plus the DTC count, with both action buttons
		// inactive.
		case 12:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_LOGGING_WITH_FAULTS");
			setTabIconState(0,1);
			setTabIconState(1,0);
			setTabIconState(2,1);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.VISIBLE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			dtcStatusTxt.setText(R.string.status_logging);
			numDtcTxt.setVisibility(View.VISIBLE);
			numDtcTxt.setText(getString(R.string.num_of_dtc) + ": " + dataModel.getDtcTotal());
			updateInfoText();
			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			logGetButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			logGetButton.setBackgroundResource(R.drawable.btn_inactive);
			if(readinessStatus == 0){
				updateStatusDisplay(16);
			}
			savePreference("logging", true);
			break;
		// No stored faults but the status_no_faults_mil_on text, with the pending icon; mode 1
		// goes to 14, its logging variant.
		case 13:
			if(dataModel.mode == 1){
				updateStatusDisplay(14);
				break;
			}
			setTabIconState(0,1);
			setTabIconState(1,0);
			setTabIconState(2,0);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.VISIBLE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			updateInfoText();
			dtcStatusTxt.setText(getString(R.string.status_no_faults_mil_on));
			numDtcTxt.setVisibility(View.VISIBLE);
			readinessTxt.setVisibility(View.VISIBLE);
			logGetButton.setTextColor(Color.WHITE);
			logGetButton.setBackgroundResource(R.drawable.btn_default);
			break;
		// Logging variant of 13: log icon, status_logging text and the MIL message in the count
		// line.
		case 14:
			setTabIconState(0,1);
			setTabIconState(1,0);
			setTabIconState(2,1);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.VISIBLE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.GONE);
			dtcStatusTxt.setText(R.string.status_logging);
			numDtcTxt.setVisibility(View.VISIBLE);
			numDtcTxt.setText(getString(R.string.status_no_faults_mil_on));
			updateInfoText();
			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			logGetButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			logGetButton.setBackgroundResource(R.drawable.btn_inactive);
			if(readinessStatus == 0){
				updateStatusDisplay(16);
			}
			savePreference("logging", true);
			break;
		// Paused logging with incomplete readiness; the DTC count is hidden only when the total is
		// 0.
		case 15:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_LOGGING_PAUSED_READINESS_NOT_COMPLETE");
			setTabIconState(0,1);
			setTabIconState(1,2);
			setTabIconState(2,1);
			readinessTxt.setText(getText(R.string.readiness_tests) + ": " + getText(R.string.not_complete));
			readinessTxt.setVisibility(View.VISIBLE);
			if(dataModel.getDtcTotal() == 0){
				numDtcTxt.setVisibility(View.GONE);
				numDtcTxt.setText("");	
			}
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.VISIBLE);
			connectedTxt.setText(R.string.connected);
			updateInfoText();
			dtcStatusTxt.setText(R.string.status_log_pause);

			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			logGetButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			logGetButton.setBackgroundResource(R.drawable.btn_inactive);
			savePreference("logging", true);
			break;
		// Overlay state: only the diagnose tab icon and the readiness text change, so the rest of
		// the caller's state stays in place.
		case 16:
			Log.d("Devonstate", "DIAGNOSE_CONNECTED_LOGGING_READINESS_NOT_COMPLETE");
			setTabIconState(0,1);
			readinessTxt.setText(getText(R.string.readiness_tests) + ": " + getText(R.string.not_complete));
			readinessTxt.setVisibility(View.VISIBLE);
			break;
		// Paused logging with DTCs; the readiness text is added here directly instead of through
		// state 16.
		case 17:
			setTabIconState(0,1);
			setTabIconState(1,2);
			setTabIconState(2,1);
			statusInterfaceIcon.setVisibility(View.GONE);
			statusLogIcon.setVisibility(View.GONE);
			statusFaultIcon.setVisibility(View.GONE);
			statusOkIcon.setVisibility(View.GONE);
			statusPendingIcon.setVisibility(View.GONE);
			statusDisconnectedIcon.setVisibility(View.GONE);
			statusPausedIcon.setVisibility(View.VISIBLE);
			connectedTxt.setText(R.string.connected);
			updateInfoText();
			dtcStatusTxt.setText(R.string.status_log_pause);
			numDtcTxt.setVisibility(View.VISIBLE);
			numDtcTxt.setText(getString(R.string.num_of_dtc) + ": " + dataModel.getDtcTotal());
			faultcodesButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			faultcodesButton.setBackgroundResource(R.drawable.btn_inactive);
			logGetButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			logGetButton.setBackgroundResource(R.drawable.btn_inactive);
			savePreference("logging", true);
			if(readinessStatus == 0){
				readinessTxt.setText(getText(R.string.readiness_tests) + ": " + getText(R.string.not_complete));
				readinessTxt.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the protocol and VIN lines. In mode 2 both show their placeholder strings; otherwise
	 * "-" from the model maps to the same placeholder and any other value is shown as it is.
	 */
	public void updateInfoText() {
		if (dataModel.mode == 2){
			vinTxt.setText(getString(R.string.vin) + ": " + getString(R.string.status_no_vin));
			protocolTxt.setText(getString(R.string.protocol) + ": " + getString(R.string.status_no_protocol));	
		}else{
			if(dataModel.getProtocolName(false).equals("-")) {
				protocolTxt.setText(getString(R.string.protocol) + ": " + getString(R.string.status_no_protocol));	
			}else {
				protocolTxt.setText(getString(R.string.protocol) + ": " + dataModel.getProtocolName(false));	
			}
			if(dataModel.getVin().equals("-")) {
				vinTxt.setText(getString(R.string.vin) + ": " + getString(R.string.status_no_vin));
			}else {
				vinTxt.setText(getString(R.string.vin) + ": " + dataModel.getVin());
			}
		}
	}

	/**
	 * Looks up the connect-screen and DTC-screen buttons and attaches their listeners. The connect
	 * button starts disabled; onCreate enables it after setup.
	 */
	void setupButtons() {
		settingsImage = (ImageView)findViewById(R.id.settingsImage);
		settingsImage.setOnClickListener(new SettingsOpenClickListener(this));
		settingsImage2 = (ImageView)findViewById(R.id.settingsImage2);
		settingsImage2.setOnClickListener(new SettingsOpenAltClickListener(this));

		connectButton = (ImageButton) findViewById(R.id.btnConnect);
		connectButton.setOnClickListener(new ConnectButtonClickListener(this));
		connectButton.setEnabled(false);

		noBtButton = (Button) findViewById(R.id.button_nobt);
		
		// Counts saved logs, DTC saves and snapshots. With none, the button looks inactive but
		// still gets its click listener.
		int savedItemCount = 0;
		
		// The nested checks leave the count at 0 when the model or its data store is missing.
		if(dataModel != null){
			if(dataModel.dataStore != null){
				savedItemCount = dataModel.dataStore.listLogFiles().length + 0 + dataModel.countDtcFiles() + dataModel.countSnapshots();
			}
		}
		Log.e("ICAR_DTC_MAIN", "num dtc "+dataModel.countDtcFiles());
		Log.e("ICAR_DTC_MAIN", "num snapshot"+dataModel.countSnapshots());
		Log.e("ICAR_DTC_MAIN", "num logs"+dataModel.dataStore.listLogFiles().length);
		Log.e("ICAR_DTC_MAIN", "num"+savedItemCount);
		
		if(savedItemCount==0){
			noBtButton.setTextColor(getResources().getColorStateList(R.color.color_disabled_text));
			noBtButton.setBackgroundResource(R.drawable.btn_inactive);
		}else{
			noBtButton.setTextColor(Color.WHITE);
			noBtButton.setBackgroundResource(R.drawable.btn_default);
		}
		
		noBtButton.setOnClickListener(new LogButtonClickListener(this));

		faultcodesButton = (Button) findViewById(R.id.btnGotoFaultcodes);
		faultcodesButton.setOnClickListener(new CarStatusClickListener(this));

		ImageView faultCloseImage = (ImageView)findViewById(R.id.faultCloseImage);
		faultCloseImage.setOnClickListener(new ModeOneClickListener(this));

		ImageView savedFaultCloseImage = (ImageView)findViewById(R.id.faultCloseImageSaved);
		savedFaultCloseImage.setOnClickListener(new ModeOneRefreshClickListener(this));

		ImageView realtimeCloseImage = (ImageView) masterLayout.findViewById(R.id.fullscreenRealtimeCloseImage);
		realtimeCloseImage.setOnClickListener(new ShowMainScreenClickListener(this));

		reconnectButton = (Button) findViewById(R.id.btnReconnect);
		reconnectButton.setVisibility(View.VISIBLE);
		reconnectButton.setOnClickListener(new ReconnectClickListener(this)); 

		eraseButton = (Button) findViewById(R.id.btnErase);
		eraseButton.setOnClickListener(new EraseDtcClickListener(this));

		reloadButton = (ImageView)findViewById(R.id.reloadBtn);
		reloadButton.setOnClickListener(new LaunchDialog36ClickListener(this));

		saveDtcButton = (ImageView)findViewById(R.id.saveDtcBtn);
		saveDtcButton.setOnClickListener(new DiagnosticsFileClickListener(this));

		saveSavedDtcButton = (ImageView)findViewById(R.id.saveSavedDtcBtn);
		saveSavedDtcButton.setOnClickListener(new LaunchDialog28ClickListener(this));

		ImageView menuBtn = (ImageView)findViewById(R.id.menuBtnCodes);
		menuBtn.setOnClickListener(new CodesMenuToggleClickListener(this));

		ImageView menuSavedBtn = (ImageView)findViewById(R.id.menuBtnCodesSaved);
		menuSavedBtn.setOnClickListener(new SavedCodesMenuToggleClickListener(this));

		parametersButton = (Button) findViewById(R.id.btnParameters);
		parametersButton.setOnClickListener(new TabSwitchClickListener(this));
	}

	/**
	 * Starts a log, or first gets what a log needs. In state 3 it either runs scanAll with
	 * startLogRequested set, after which onPidSupportRead calls startLogging again, or opens the
	 * paused-log dialog in modes 1 and 3, or dialog type 25 otherwise. When not in state 3 it sets
	 * startLogRequested and asks for Bluetooth or interface setup. The flag is cleared on entry so
	 * each call starts fresh.
	 */
	public void startLogging(){
		startLogRequested=false;
		if (mCommService!=null && mCommService.getState() == 3) {
			// && binds tighter than ||: the scan runs when the model is not connected and not in
			// mode 1 or 3, or whenever the PID list has two entries or fewer. Example: connected
			// with 3 PIDs in mode 0 skips the scan, while 2 PIDs force it in any mode.
			if (!dataModel.isConnected() && dataModel.mode != 1 && dataModel.mode != 3  || dataModel.pids.size()<=2) {
				Log.d("devonlogbtn", "Vi har inge pidinfo typ. Scan all");
				startLogRequested = true;
				scanAll(1);
			}else{
				// A generic interface gets a toast instead of the log functions.
				if(dataModel.genericInterface) {
					showToast("Use Vextra interface for log functions.", 1);
				}else{
					if (dataModel.mode == 1 || dataModel.mode == 3){
						showPausedLogDialog();
					}else{
						if (mCommService.getState() == 3) {
							Intent createLog = new Intent(dataModel.activity, GenericDialogActivity.class);
							createLog.putExtra(TYPEOFDIALOG, 25);
							startActivityForResult(createLog, EXIT_DIALOG);  
						}
					}
				}
			}
		}else {
			Log.d("logstart no con", "");
			dataModel.scanRequested = true;
			if (!mBluetoothAdapter.isEnabled()) {
				startLogRequested = true;
				requestBluetoothEnable();
			} else if (mCommService == null) {
				startLogRequested = true;
				Log.d("Devon", "btnlog We had no commservice");
				Log.d("logstart no con", "no comm");
				setupInterfaceComm(false);
			}else if (mCommService.getState() != 3) {
				startLogRequested = true;
				Log.d("logstart no con", "comm not con");
				Log.d("Devon", "btnlog Commservice not connected");
				setupInterfaceComm(false);
			}
		}
	}

	/**
	 * Wires the log tab buttons; the marker button reacts to touches through MarkerTouchListener
	 * rather than to clicks.
	 */
	private void setupLogButtons() {
		logButton = (Button) findViewById(R.id.logButton);
		logButton.setOnClickListener(new LogButtonClickListener2(this));

		logGetButton = (Button) findViewById(R.id.logGetButton);
		logGetButton.setOnClickListener(new ClearOrDialogClickListener(this));

		logMarkButton = (ImageButton) findViewById(R.id.logMarkButton);
		logMarkButton.setOnTouchListener(new MarkerTouchListener(this));

		logBackButton = (ImageView)findViewById(R.id.logBackToList);
		logBackButton.setOnClickListener(new ExitClickListener(this)); 
	}

	/**
	 * Opens the fault codes when possible: not in state 3 it shows dialog type 2, in modes 1 and 3
	 * dialog type 15, with protocol "-" dialog type 16 answered under EXIT_DIALOG, and otherwise
	 * rebuilds the DTC list and shows page 3. mCommService must be non-null when this runs.
	 */
	final void onConnectPressed() {
		dataModel.scanRequested = true;
		if (mCommService.getState() != 3) {
			Intent createLog = new Intent(dataModel.activity, GenericDialogActivity.class);
			createLog.putExtra(TYPEOFDIALOG, 2);
			startActivity(createLog);
		} else {
			if (dataModel.mode == 1 || dataModel.mode == 3){
				Intent createLog = new Intent(dataModel.activity, GenericDialogActivity.class);
				createLog.putExtra(TYPEOFDIALOG, 15);
				startActivity(createLog);
			} else {
				if (dataModel.getProtocolName(false).equals("-")) {
					Intent createLog = new Intent(dataModel.activity, GenericDialogActivity.class);
					createLog.putExtra(TYPEOFDIALOG,16);
					startActivityForResult(createLog, EXIT_DIALOG);
				} else {
					// clearLists comes first because buildDtcList only appends rows.
					clearLists();
					buildDtcList();	
					setPage(3);
				}
			}

		}
	}

	/**
	 * The indicator is inflated from viewID with contentDescription as its label; the same text is
	 * the tab tag, and the tab content is the view with contentID.
	 */
	private void addTab(View tabContent, String contentDescription, int contentID, int viewID) {

		View tabView = createTabView(tabHost.getContext(), contentDescription, viewID);
		TabHost.TabSpec setContent = tabHost.newTabSpec(contentDescription).setIndicator(tabView).setContent(contentID);
		tabHost.addTab(setContent);
	}  

	/**
	 * Inflates the indicator layout without a parent and writes the label into R.id.tabsText.
	 */
	private static View createTabView(final Context context, final String text, final int id) {
		View view = LayoutInflater.from(context).inflate(id, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * An intent with TARGET_METHOD set to METHOD_GOTOFAULTS outside modes 1 and 3 opens the fault
	 * codes and posts notification 1 again. Without that extra getStringExtra returns null, and
	 * the NullPointerException from equals is caught, so such intents are ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("onNewIntent", "intent " + intent);
		try{
			if (intent.getStringExtra("TARGET_METHOD").equals("METHOD_GOTOFAULTS") && dataModel.mode != 1 && dataModel.mode != 3) {
				onConnectPressed();

				NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
				String notificationTitle = getString(R.string.notification_program_in_background_title);
				String notificationBody = getString(R.string.notification_program_in_background_text);
				notificationHelper.showNotification(notificationTitle, notificationBody, 1);
			}					
		} catch (NullPointerException e){
		}
	}

	/**
	 * When the service reports state 0 it is stopped and started again; other states are left
	 * alone.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		AppStatusHandler.markResumed();
		Log.e("ICAR_DTC_MAIN", "+ ON RESUME +");
		logToFile("--- onResume ---");
		
		paused = false;
		// Without a Bluetooth adapter onCreate returned before the model was set up.
		if (dataModel == null) return;
		dataModel.activity = this;

		if (mCommService!=null) {
			logToFile("commService is not null.");
			if (mCommService.getState() == 0) {
				logToFile("commService.getState() == STATE_NONE.");
				logToFile("commService.stop()");
				mCommService.stop();
				mCommService.start();
				
				logToFile("commService.start()");
			}
		}else {
			logToFile("commService is null.");
		}

		dataModel.exiting=false;
	}

	/**
	 * markPaused and the static paused flag let other classes see that the screen is in the
	 * background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppStatusHandler.markPaused();
		paused = true;
		Log.e("ICAR_DTC_MAIN", "-- ON PAUSE --");
	}

	@Override
	public void onStop() {
		paused = true;
		super.onStop();
		Log.e("ICAR_DTC_MAIN", "--- ON STOP ---");
	}
	
	/**
	 * Tears down in order: notification, lists and views, queued commands, the comm service, the
	 * response buffer and handler callbacks. The static connection objects are then set to null,
	 * so the next instance builds new ones in setupInterfaceComm, and the model drops its activity
	 * and handler references.
	 */
	@Override
	public void onDestroy() {
		logToFile("--- onDestroy --- ");
		Log.e("ICAR_DTC_MAIN", "--- ON DESTROY ---");
		
		NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
		notificationHelper.cancel(1);
		// Without a Bluetooth adapter onCreate returned before the model and views below were set up.
		if (dataModel == null) {
			super.onDestroy();
			return;
		}
		
		// clearLists runs before releaseResources, which sets the adapters and realtimeView to
		// null.
		clearLists();
		releaseResources();

		paused = true;

		if(commandQueue!=null){
			commandQueue.clearAll();
		}

		if (mCommService != null){
			mCommService.stop();
		}
		if (responseBuffer != null) {
			responseBuffer.clearQueue();
			responseBuffer.stop();
		}

		if (messageHandler != null){
			messageHandler.removeCallbacksAndMessages(null);	
		}

		messageHandler = null;
		if (mCommService != null){
			mCommService.stop();
		}

		commandQueue = null;
		mCommService=null;
		responseBuffer=null;

		if (progressShowing){
			dismissProgress();
		}

		dataModel.handler.removeCallbacksAndMessages(null);
		dataModel.handler = null;
		dataModel.activity = null;
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.oldmasterLayout);
		recycleViews(rootLayout);

		System.gc();

		super.onDestroy();
	}

	/**
	 * Walks the view tree depth first, clearing each background drawable's callback so the
	 * drawable no longer points at its view, then empties each ViewGroup. AdapterView is skipped
	 * because its removeAllViews throws UnsupportedOperationException.
	 */
	private void recycleViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) { 
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));

			}
			((ViewGroup) view).removeAllViews();  
		}
	}

	/**
	 * Removes pending handler work, shuts the file logger, interrupts the realtime thread and
	 * drops view references, clearing adapters first. It also nulls static fields (realtimeView,
	 * dataLogView, logListLayout, locale), which other classes reading those statics then see as
	 * null.
	 */
	private void releaseResources() {

		if (logStartTimeoutHandler!=null) {
			logStartTimeoutHandler.removeCallbacksAndMessages(null);
		}

		if (fileLogger!=null) {
			fileLogger.removeAllAppenders();
			// Logger.shutdown closes all log4j appenders. With fileLogger null, later logToFile calls
			// fall back to logcat.
			Logger.shutdown();
			fileLogger = null;
		}

		// interrupt asks the thread to stop; the field is dropped in either case.
		if(realtimeThread != null) {
			realtimeThread.interrupt();
			realtimeThread = null;
		}

		prefs =null;
		realtimeView.chartHelper = null;	
		realtimeView = null;
		dataLogView = null;
		connectButton=null;
		reconnectButton=null;
		noBtButton=null;
		faultcodesButton=null;
		startConnectTxt=null;
		connectTxt=null;
		settingsImage=null;
		settingsImage2=null;
		statusPendingIcon=null;
		statusOkIcon=null;
		statusFaultIcon=null;
		statusDisconnectedIcon=null;
		statusLogIcon=null;
		statusPausedIcon=null;
		statusInterfaceIcon=null;
		connectedTxt=null;
		readinessTxt=null;
		numDtcTxt=null;
		protocolTxt=null;
		vinTxt=null;
		dtcStatusTxt=null;
		eraseButton=null;
		parametersButton=null;
		reloadButton=null;
		saveDtcButton=null;
		logButton=null;
		logMarkButton=null;
		logGetButton=null;
		logBackButton=null;
		logPanel=null;
		logProgressTxt=null;
		logPauseIcon=null;
		iconDiagnose=null;
		iconLiveData=null;
		iconLog=null;
		iconDiagnoseOrange=null;
		iconLogOrange=null;
		iconLiveDataOrange=null;
		iconLiveDataHidden=null;
		iconDiagnoseHidden=null;
		iconLogHidden=null;
		mainFlipper=null;
		splashLayout=null;
		connectScreenLayout=null;
		mainScreenLayout=null;
		grafScreenLayout=null;
		dtcScreenLayout=null;
		dtcSavedScreenLayout=null;
		logScreenLayout=null;
		splashLogo=null;
		splashLogoGlow=null;
		splashTextGroup=null;
		logInProgressLayout=null;
		logListLayout=null;
		logScrollView=null;
		locale = null;
		tabHost.removeAllViews();
		tabHost.clearAllTabs();
		tabHost = null;
		dtcList=null;
		if(dtcAdapter != null){
			dtcAdapter.clear();
		}
		dtcAdapter=null;
		if(savedDtcAdapter != null){
			savedDtcAdapter.clear();
		}
		savedDtcAdapter=null;
		if(pidAdapter != null){
			pidAdapter.clear();
		}
		pidAdapter=null;
		startProgressBar= null;
		infoDialog = null;
		customDialog=null;
		if(logPanelHandler != null){
			logPanelHandler.removeCallbacksAndMessages(null);
			logPanelHandler=null;
		}
		graphController=null;
		savedLogTxt=null;
		logListItems=null;
		extraItems=null;
		reconnectSequence=null;
		if(timeoutHandler != null){
			timeoutHandler.removeCallbacksAndMessages(null);
			timeoutHandler=null;
		}
	}

	/**
	 * Clears the stopped mark that requestExit sets through NotificationHelper.markStopped.
	 */
	@Override
	public void onStart() {
		Log.e("ICAR_DTC_MAIN", "+ ON START +");
		super.onStart();
		NotificationHelper.clearStopped();
	}

	/**
	 * Asks the user to turn Bluetooth on, with the answer arriving as REQUEST_ENABLE_BT in
	 * onActivityResult. When it is already on and there is no service, setupInterfaceComm runs
	 * instead.
	 */
	final void requestBluetoothEnable() {
		if(!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}else {
			if (mCommService == null) {
				setupInterfaceComm(false);
			}}}

	void setupInterfaceComm(boolean newDevice) {
		// pidsLoaded goes false here and is set true again by onPidSupportRead or result 1016;
		// checkPids waits on it.
		pidsLoaded = false;
		logToFile(" --- setupInterfaceComm --- ");

		// The static buffer and queue are reused when present, and start() runs only for a new
		// queue. An existing service is stopped and the device picker opened. A new service opens
		// the picker only when a log get or log start is waiting.
		if(responseBuffer == null){
			responseBuffer = new MessageHandler();
			responseBuffer.setModel(dataModel);			
		} else {
			responseBuffer.setModel(dataModel);
		}
		if(commandQueue == null){
			commandQueue = new MessageScheduler();
			commandQueue.setMessageHandler(responseBuffer);
			commandQueue.start();
		} else {
			commandQueue.setMessageHandler(responseBuffer);
		}
		if (mCommService == null) {
			Log.e("ICAR_DTC_MAIN", "commService null ... create new ()");
			mCommService = new BluetoothCommService(this, messageHandler, responseBuffer);
			responseBuffer.setConnection(mCommService);
		} else  {
			mCommService.stop();
			// startConnectWait sets connectWaiting before the checks below, so the log-request
			// blocks don't open the picker a second time after this branch opened it.
			startConnectWait();
			Log.d("Devon", "request från setupinterfacecomm");

			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			serverIntent.putExtra("se.lorbevik.icardtc.FD", newDevice);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			
			connectTxt.setText(getString(R.string.scanning_car));
			connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
		}

		// These blocks open the picker for a pending log fetch or log start when no wait is
		// running; startConnectWait then marks the wait, so a repeated call won't open another
		// picker.
		if(getLogRequested&&!connectWaiting) {
			mCommService.stop();
			Log.d("Devon", "request från setupinterfacecomm, getlog true");
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			serverIntent.putExtra("se.lorbevik.icardtc.FD", newDevice);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);	

			connectTxt.setText(getString(R.string.scanning_car));
			connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
			startConnectWait();

		}

		if(startLogRequested&&!connectWaiting) {
			mCommService.stop();
			Log.d("Devon", "request från setupinterfacecomm, startlog true");
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			serverIntent.putExtra("se.lorbevik.icardtc.FD", newDevice);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);	

			connectTxt.setText(getString(R.string.scanning_car));
			connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
			startConnectWait();

		}
	}

	/**
	 * Dispatches first on the request code and then on the result code the settings screen or
	 * GenericDialogActivity returned; the numeric cases are the values those screens send back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ICAR_DTC_MAIN", "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				// With the connect screen hidden a progress dialog is shown as well; the start
				// progress bar is made visible in both cases.
				if(connectScreenLayout.getVisibility() == View.GONE){
					showProgress(getString(R.string.please_wait));
					masterLayout.invalidate();
				}
				startProgressBar.setVisibility(View.VISIBLE);
				connectTxt.setTextColor(Color.WHITE);
				connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);

				// Get the device MAC address
				String address = data.getExtras()
						.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				
				// An address found inside the none_paired label text is treated as no selection,
				// and nothing connects. Otherwise a missing service is built first, then stopped
				// and told to connect to the chosen device.
				if (!getResources().getText(R.string.none_paired).toString().contains(address)) {
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
					logToFile("REQUEST_CONNECT_DEVICE: RESULT_OK with adress: " + address);

					if (mCommService == null) {
						setupInterfaceComm(false);
					}
					mCommService.stop();

					// Attempt to connect to the device
					mCommService.connect(device);
				}
				break;
			}
			// A cancelled pick restores the connect button and hides the start progress bar.
			if(resultCode == Activity.RESULT_CANCELED)
			{
				connectButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_connect));
				connectButton.setEnabled(true);
				startProgressBar.setVisibility(View.GONE);
			}
			break;

		// Once Bluetooth is on the device picker opens directly. A refusal re-enables the connect
		// button when the connect screen is visible and shows dialog type 18.
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				Log.d("Devon", "request från case REQUEST_ENABLE_BT");
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

				connectTxt.setText(getString(R.string.scanning_car));
				connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
				break;
			}
			Log.e("ICAR_DTC_MAIN", "BT not enabled, give up!");
			if(connectScreenLayout.getVisibility() == View.VISIBLE){
				connectButton.setEnabled(true);
				connectButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_connect));
			}
			Intent bluetoothError = new Intent(dataModel.activity, GenericDialogActivity.class);
			bluetoothError.putExtra(TYPEOFDIALOG, 18);
			startActivity(bluetoothError);
			break;

		case SHOW_DIALOG:
			switch (resultCode) {
			// In state 3 a reset goes through the queue; otherwise the screen switches to
			// fallbackTab with a toast.
			case 2052:
				if (mCommService != null && mCommService.getState() == 3) {
					resetInterface(false);
					break;
				}
				tabHost.setCurrentTab(fallbackTab);
				showToast(getString(R.string.bt_not_enabled), 0);
				break;
			// The debug mail is attempted even when no network is found; the no-internet dialog
			// only appears beside it. The plate is upper-cased with Locale.US so the text doesn't
			// change with the device language.
			case 2097:
				if (!isNetworkAvailable()) {
					logToFile("Send log no internet fail. ");
					Intent noInternet = new Intent(dataModel.activity, GenericDialogActivity.class);
					noInternet.putExtra(TYPEOFDIALOG, 17);
					startActivity(noInternet);
				}
				sendDebugData(data.getStringExtra("registryPlate").toUpperCase(Locale.US));
				break;
			// 'confirm' must be the char 'y' for anything to change; autoScanStatusToChangeTo then
			// chooses on or off.
			case 2206: {
				boolean autoScanOn = data.getBooleanExtra("autoScanStatusToChangeTo", false);
				if (("" + data.getCharExtra("confirm", 'n')).equals("y")) {
					if (autoScanOn) {
						Log.d("Autoscan set", "On");
						enableAutoScan();
					} else if (!autoScanOn) {
						Log.d("Autoscan set", "Off");
						disableAutoScan();
					}
				}
				break;
			}
			case 2207:
				showPidListDialog(false, 3, false, false, false);
				break;
			case 2208: {
				// Page 1 is shown and reconnectRequested set before any connection work starts.
				setPage(1);
				reconnectRequested = true;
				if (!mBluetoothAdapter.isEnabled()) {
					requestBluetoothEnable();
				}
				if (commandQueue == null) {
					setupInterfaceComm(false);
				}
				// In mode 2 there is no connection to reuse, so the device picker opens. Otherwise
				// BatteryLogController runs on the existing queue.
				if (dataModel.mode == 2) {
					dataModel.scanRequested = false;
					Intent serverIntent = new Intent(this, DeviceListActivity.class);
					serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					connectTxt.setText(getString(R.string.scanning_car));
					connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
					break;
				}
				reconnectSequence = new BatteryLogController(dataModel, commandQueue);
				reconnectSequence.showStartDialog();
				break;
			}
			case 2209:
				requestExit();
				break;
			default:
				break;
			}	
			break;
		case EXIT_DIALOG:
			Log.d("dialogActivity Result", "" + resultCode);
			switch(resultCode) {
			case 1001:
				requestExit();
				break;
			// Live data request: showLiveDataAfterScan is set on each path so updateAllViews
			// switches to tab 1 when the scan ends. In state 3, or when the model needs a
			// reconnect, the scan starts at once; otherwise the device picker opens.
			case 1002: {
				dataModel.scanRequested = true;
				if (!mBluetoothAdapter.isEnabled()) {
					showLiveDataAfterScan = true;
					requestBluetoothEnable();
					break;
				}
				if (mCommService != null && mCommService.getState() == 3 || dataModel.reconnectNeeded) {
					showLiveDataAfterScan = true;
					scanAll(1);
					break;
				}
				Log.d("Devon", "request från reconnect button");
				showLiveDataAfterScan = true;
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);	
				
				connectTxt.setText(getString(R.string.scanning_car));
				connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
				break;
			}
			// showDtcAfterScan makes finishScanAll rebuild the DTC list and show page 3.
			case 1003:
				dataModel.scanRequested = true;
				showDtcAfterScan = true;
				scanAll(1);
				break;
			// Cancelling a download clears pending replies, writes "ATLGx" to the interface and
			// deletes the partial file, whose name is logName with CR LF removed plus .txt; the
			// list refreshes only if the delete succeeded.
			case 1004: {
				Log.e("ICAR_DTC_MAIN", "Cancel download of log " + dataModel.dataStore.logName.replace("\r\n", "") + ".txt");
				showToast(getString(R.string.log_loading_cancelled), 1);					
				responseBuffer.clearQueue();
				
				mCommService.write("ATLGx\r\n".getBytes());
				
				boolean deleted = dataModel.dataStore.deleteLogFile(dataModel.dataStore.logName.replace("\r\n", "")+".txt");
				if (deleted) {
					Log.e("devon","Log deleted ");
					refreshLogList();
					break;
				}
				Log.e("devon","Log Not deleted ");
				break;
			}
			// Opens the log progress dialog with a 0 to 100 bar; CancelDialogListener handles a
			// cancel.
			case 1005:
				Log.d("devon", "scanpro, denna updateras inte?");
				logProgressDialog = new ProgressVisibilityDialog(dataModel.activity, 0, 4);
				logProgressDialog.setTitle(dataModel.activity.getText(R.string.log_loading) + "...");
				logProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				logProgressDialog.setMax(100);
				logProgressDialog.setProgress(0);
				logProgressDialog.show();
				logProgressDialog.setOnCancelListener(new CancelDialogListener(this));
				break;
			// After the erase command is queued, the stored GPS fields are reset to 0 and the
			// street to an empty string, and notification 1 is posted again.
			case 1006: {
				eraseDtcs();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("gps_latest_latitude", 0);
				editor.putFloat("gps_latest_longitude", 0);
				editor.putFloat("gps_latest_altitude", 0);
				editor.putString("gps_latest_street", "");
				editor.commit();

				NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
				String notificationTitle = getString(R.string.notification_program_in_background_title);
				String notificationBody = getString(R.string.notification_program_in_background_text);
				notificationHelper.showNotification(notificationTitle, notificationBody, 1);
				break;
			}
			// A connect attempt is cancelled only while the service is in state 2.
			case 1007:
				if (mCommService!=null && mCommService.getState() == 2)
					mCommService.cancelConnect();
				connectButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_scan_pressed));
				break;
			// A blank log name falls back to ObdUtils.getFormattedDate(); checkPids then waits for
			// PID data before going on.
			case 1008:
				dataModel.dataStore.logName = data.getStringExtra(ANSWERSTRING);
				if (dataModel.dataStore.logName.trim().length() == 0) {
					dataModel.dataStore.logName = ObdUtils.getFormattedDate();
				}
				checkPids();
				break;
			// Saves DTCs under a free name: an empty answer becomes the home tab text plus a date,
			// and an existing file gets the first free suffix from (2) up. Example: with "Car.txt"
			// and "Car(2).txt" present the save is named "Car(3)". Dialog type 27 then shows the
			// final name.
			case 1009: {
				String newName = data.getStringExtra(ANSWERSTRING);
				if (newName.length()==0){
					newName = getString(R.string.tab_home)+" "+ObdUtils.getFormattedDate();
				}
				if (dataModel.dtcFileExists(newName+".txt")){
					int i = 2;
					while (dataModel.dtcFileExists(newName+"("+i+")"+".txt")){
						i++;
					}
					newName += "(" + i + ")"; 
					Log.d("Devonlog", "newName = " + newName);
				}
				dataModel.saveDtcFile(newName);

				Intent createLog = new Intent(dataModel.activity, GenericDialogActivity.class);
				createLog.putExtra(ADDITIONALSTRINGS, new String[] {newName});						
				createLog.putExtra(TYPEOFDIALOG, 27);
				startActivity(createLog);
				break;
			}
			case 1010:
				emailLog();
				break;
			// The three delete results remove the log, DTC save or snapshot named by the model or
			// the answer, and refresh the list only on success.
			case 1013:
				if(dataModel.dataStore.deleteLogFile(dataModel.dataStore.logTitle)) {
					refreshLogList();
				}else {
					Log.e("ICAR_DTC_MAIN", "Failed to delete log " );
				}
				break;
			case 1014:
				if(dataModel.deleteDtcFile(data.getStringExtra(ANSWERSTRING))) {
					refreshLogList();
				}else {
					Log.e("ICAR_DTC_MAIN", "Failed to delete dtc save" );
				}
				break;
			case 1015:
				if(dataModel.deleteSnapshot(data.getStringExtra(ANSWERSTRING))) {
					refreshLogList();
				}else {
					Log.e("ICAR_DTC_MAIN", "Failed to delete snapshot" );
				}
				break;
			// Closes an active log in modes 1 and 3, shows interface-only or car-connected status
			// by protocol, resets the log button and lets onLogClosed act again.
			case 1016:
				if (dataModel.mode == 1 || dataModel.mode == 3){
					closeLog();
					showToast(getText(R.string.log_stopped).toString(), 1);
				}
				if(dataModel.getProtocolName(false).equals("-")) {
					updateStatusDisplay(3);				
				}else{
					updateStatusDisplay(2);				
				}
				pidsLoaded = true;
				logButton.setText(R.string.log_start_log);
				logButton.setBackgroundResource(R.drawable.btn_green);
				refreshLogList();
				dataModel.logCloseHandled = false;
				break;
			// Log fetch. In state 3 a full interface reads log info, showing the paused dialog
			// first in mode 1, and mode becomes 0; a generic interface gets dialog type 3.
			// Otherwise getLogRequested is set and the Bluetooth or interface setup path runs,
			// which opens the device picker.
			case 1017:
				if (mCommService!=null && mCommService.getState() == 3) {
					if (mCommService.getState() != 3 && dataModel.mode != 3){
						break;
					}
					if(!dataModel.genericInterface) {
						if (dataModel.mode == 1){
							showPausedLogDialog();
						}
						fetchLogInfo();				
						dataModel.mode = 0;
						break;
					}
					Intent createLog = new Intent(dataModel.activity, GenericDialogActivity.class);
					createLog.putExtra(TYPEOFDIALOG, 3);
					startActivity(createLog);
					break;
				}
				dataModel.scanRequested = false;

				if (!mBluetoothAdapter.isEnabled()) {
					getLogRequested = true;
					startConnectWait();

					requestBluetoothEnable();
				}
				else if (mCommService == null) {
					getLogRequested = true;
					Log.d("Devon", "dialog We had no commservice");
					setupInterfaceComm(false);
				}
				else if (mCommService.getState() != 3) {
					getLogRequested = true;
					Log.d("Devon", "dialog Commservice not connected");
					setupInterfaceComm(false);
				}
				break;
			case 1018:
				dataModel.logCloseHandled = false;
				break;
			// Same connect choice as 1002, without switching to live data afterwards.
			case 1019: {
				dataModel.scanRequested = true;
				if (!mBluetoothAdapter.isEnabled()) {
					requestBluetoothEnable();
				} else if(mCommService!=null && mCommService.getState() == 3) {
					scanAll(1);
				}else {
					Log.d("Devon", "request från reconnect button");
					Intent serverIntent = new Intent(this, DeviceListActivity.class);
					serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);	
				}
				break;
			}
			// Both open the PID list in mode 3; 1021 lists only the selected entries.
			case 1020:
				showPidListDialog(false, 3,false,false, false);
				break;
			case 1021:
				showPidListDialog(false, 3,true,false, false);
				break;
			// Scans and, when logAfterScan is set, runs ScanningCarRunnable on the UI thread; the
			// flag is cleared here, so finishScanAll does not also start a log.
			case 1022:
				dataModel.scanRequested = true;
				scanAll(1);
				if(logAfterScan){
					logAfterScan=false;
					Log.d("devonlogtimer", "btnlog inuti timer");
					runOnUiThread(new ScanningCarRunnable(this));
				}
				break;
			case 1023:
				dataModel.scanRequested = false;
				break;
			case 1027:
				startLogging();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends RESET through the queue with ResetStateRunnable as its callback.
	 */
	private void resetInterface(boolean isScanCommand) {
		Log.e("ICAR_DTC_MAIN", "Trying to reset...");

		commandQueue.scheduleWithCallback(ObdCommand.RESET, new ResetStateRunnable(this));
	}

	/**
	 * Starts a scan by one of three paths: with no service, Bluetooth enable or the device picker;
	 * with a service not in state 3, an error text and a new setupInterfaceComm; in state 3, the
	 * clean-start sequence below.
	 */
	void scanAll(int number) {
		logToFile("--- scanAll( ) --- ");
		connectTxt.setText(getString(R.string.initializing_comm));
		connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
		dataModel.reconnectNeeded = false;
		
		if(connectScreenLayout.getVisibility() == View.GONE){
			showProgress(getString(R.string.initializing_comm));
		}
		if (mCommService == null) {
			if (!mBluetoothAdapter.isEnabled()) {
				requestBluetoothEnable();
			}
			else {
				Log.d("Devon", "request från scanAll()");
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				serverIntent.putExtra("se.lorbevik.icardtc.FD", false);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);	
				connectTxt.setText(getString(R.string.scanning_car));
				connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
			}
		} else if (mCommService.getState() != 3)

		{
			showConnectError(getString(R.string.failed_due_to_no_bt));
			setupInterfaceComm(false);

		} else {
			// The scan starts from a clean state: protocol and mode 0, a 30 s init timeout, and
			// any queued command and buffered reply dropped. The status check follows on a 2.5 s timer,
			// not through the queue. number is passed on to InitTimeoutTask.
			scanState = 0;
			DataModel.initCountdown = 240;
			dataModel.protocol = 0;
			dataModel.mode = 0;
			startInitTimeout(30000, number);

			// Queued commands and their replies are dropped only when the queue holds something,
			// while the receive buffer is emptied in any case so a partial old reply isn't read
			// with the new ones.
			if(!commandQueue.isQueueEmpty()){
				Log.d("devonqueue", "scan all");
				responseBuffer.clearQueue();
				commandQueue.clearAll();
			}
			responseBuffer.received.setLength(0);
			commandQueue.logStarting = false;
			// ATP0 goes out twice, each with a NoOpTask callback.
			commandQueue.scheduleWithCallback(ObdCommand.ATP0, new NoOpTask(this));
			commandQueue.scheduleWithCallback(ObdCommand.ATP0, new NoOpTask(this));			

			Handler handler = new Handler(); 
			handler.postDelayed(new ClearLogRunnable(this), 2500); 		
		}
	}
	
	/**
	 * Clears the stored reply for the status command before asking again, so AtscStatusTask reads
	 * only the new answer, and re-arms the 30 s init timeout with the given retry value.
	 */
	void sendStatusCheck(int retry) {
		dataModel.responses.put(ObdCommand.STATUS_CHECK.getCommand().trim(), "");
		commandQueue.scheduleWithCallback(ObdCommand.STATUS_CHECK, new AtscStatusTask(this));
		startInitTimeout(30000, retry);
	}

	/**
	 * Sends one more status check, then carries out the follow-up a caller asked for: the DTC page
	 * when showDtcAfterScan is set, a log start when logAfterScan is set. Each flag is cleared
	 * before use so its action runs once.
	 */
	public void finishScanAll() {
		dataModel.responses.put(ObdCommand.STATUS_CHECK.getCommand().trim(), "");
		commandQueue.scheduleWithCallback(ObdCommand.STATUS_CHECK, new AtscStatusTask(this));

		if(showDtcAfterScan) {
			showDtcAfterScan = false;
			clearLists();
			buildDtcList();
			setPage(3);
		}
		if(logAfterScan) {
			logAfterScan=false;
			Log.d("devonlogtimer", "btnlog inuti scanall");
			dismissProgress();
			startLogging();
		}
		Log.d("scanAll", "scan all is complete!");
	}

	/**
	 * Replaces any pending init timeout; InitTimeoutTask gets the retry value and runs after
	 * duration ms unless cancelInitTimeout or another call removes it first.
	 */
	private void startInitTimeout(int duration, int retry) {
		if(timeoutHandler!=null){
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		timeoutHandler = new Handler();
		Log.e("ICAR_DTC_MAIN", "Total init start appPid size: " + dataModel.pids.size());
		timeoutHandler.postDelayed(new InitTimeoutTask(this, retry), duration);
	}

	/**
	 * Also closes the progress dialog, since the init sequence it covered has ended.
	 */
	private void cancelInitTimeout() {
		Log.e("ICAR_DTC_MAIN", "init sequence timout cancelled ");
		if(progressShowing) dismissProgress();

		if(timeoutHandler!=null){
			timeoutHandler.removeCallbacksAndMessages(null);
			timeoutHandler=null;
		}
	}

	/**
	 * Re-reads show_debug_dialogs on each call, so a settings change applies at once; dialog type
	 * 19 receives the method name and message.
	 */
	protected void showDebugDialog(String methodName, String optionalMessage) {
		prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
		dataModel.showDebugDialogs = prefs.getBoolean("show_debug_dialogs", false);

		if(dataModel.showDebugDialogs) {
			Intent showDebugDialog = new Intent(dataModel.activity, GenericDialogActivity.class);
			showDebugDialog.putExtra(TYPEOFDIALOG, 19);
			showDebugDialog.putExtra(ADDITIONALSTRINGS, new String[] {methodName, optionalMessage});
			startActivity(showDebugDialog);
		}
	}

	// Parses the protocol number from an ATSC status response.
	static int parseProtocolNumber(String[] input) {
		// input[1] is split on spaces. If token 0 holds OK or LOG and token 1 does not hold PAUSE,
		// the digits after token 1's first character are the number, e.g. {"ATSC", "OK A6"} gives
		// 6. With LOG and PAUSE the number comes from token 2, e.g. "LOG PAUSE A3" gives 3. Parse
		// errors and values ObdUtils.isValidProtocol rejects give 0.
		int numberProtocol = 0;
		String[] protocolList;
		String protocolToken;
		if(input.length >1){
			protocolList = input[1].split(" ");
			if ((protocolList[0].contains("OK")||(protocolList[0].contains("LOG")))&& protocolList.length >1 && protocolList[1].length() >1 && !protocolList[1].contains("PAUSE")) {
				protocolToken = protocolList[1];
				try{
					protocolToken = protocolToken.substring(1);
					numberProtocol = Integer.parseInt(protocolToken);
				} catch (NumberFormatException e) {
					Log.e("ICAR_DTC_MAIN", "Error parsing protocol in ATSC");
					numberProtocol = 0;
				}
			}
			if ((protocolList[0].contains("LOG")) && protocolList.length >1 && protocolList[1].contains("PAUSE")) {
				protocolToken = protocolList[2];
				try{
					protocolToken = protocolToken.substring(1);
					numberProtocol = Integer.parseInt(protocolToken);
				} catch (NumberFormatException e) {
					Log.e("ICAR_DTC_MAIN", "Error parsing protocol in ATSC");
				}
			}
		}
		Log.e("ICAR_DTC_MAIN", "parseProtocolFromATSC: " + numberProtocol );
		if(!ObdUtils.isValidProtocol(numberProtocol))
			numberProtocol = 0;
		return numberProtocol;
	}

	/**
	 * Needs at least 9 characters: characters 6 and 7 must read "AS" and character 8 must be a
	 * digit, with non-zero meaning on. Example: "xxxxxxAS1" gives true and "xxxxxxAS0" false; a
	 * letter at position 8 throws NumberFormatException, which is caught and gives false.
	 */
	boolean isAutoScanOn(String input) {
		boolean autoScanOn = false;

		if(input.length()<9) {
			Log.e("ICAR_DTC_MAIN", "Could not parse AutoScan status: string to short");
		}else {
			try {
				
					if(input.substring(6, 8).equals("AS")) {
	
						if(Integer.parseInt(input.substring(8, 9)) != 0)
							autoScanOn = true;
	
					}else {
						Log.e("ICAR_DTC_MAIN", "Could not parse AutoScan status: " + input.substring(6, 8));
					}
				
			} catch (NumberFormatException e) {
				Log.e("ICAR_DTC_MAIN", "Could not parse AutoScan status");
			}
		}
		return autoScanOn;
	}

	/**
	 * Reads PID 0101 in state 3; with updateCloud false it first clears the disconnect flag and
	 * the current PID values. Outside state 3 it rebuilds the comm setup and clears the disconnect
	 * flag instead.
	 */
	void requestPid0101(boolean updateCloud) {
		if (mCommService!=null && mCommService.getState() == 3)
		{
			if(!updateCloud) {
				setDisconnectPending(false, "sendpid0101");
				dataModel.clearPidValues();
			}
			Log.d("sendpid0101", "ready to send");

			commandQueue.scheduleWithCallback(ObdCommand.PID_0101, new Pid0101ResultTask(this, updateCloud));

		}else{
			setupInterfaceComm(false);
			setDisconnectPending(false, "sendpid0101");
		}

	}


	/**
	 * One request per support range 00, 20 and on to C0, each with its own stage task; which stage
	 * follows which is decided inside those tasks.
	 */
	final void requestPidSupport00() {
		commandQueue.scheduleWithCallback(ObdCommand.PID_0100, new ProcessStage1Task(this));
	}

	final void requestPidSupport20() {
		commandQueue.scheduleWithCallback(ObdCommand.PID_0120, new ProcessStage2Task(this));
	}

	final void requestPidSupport40() {
		commandQueue.scheduleWithCallback(ObdCommand.PID_0140, new ProcessStage3Task(this));
	}

	final void requestPidSupport60() {
		commandQueue.scheduleWithCallback(ObdCommand.PID_0160, new ProcessStage4Task(this));
	}

	final void requestPidSupport80() {
		commandQueue.scheduleWithCallback(ObdCommand.PID_0180, new ProcessStage5Task(this));
	}

	final void requestPidSupportA0() {
		commandQueue.scheduleWithCallback(ObdCommand.PID_01A0, new ProcessStage6Task(this));
	}

	final void requestPidSupportC0() {
		commandQueue.scheduleWithCallback(ObdCommand.PID_01C0, new ProcessStage7Task(this));
	}

	/**
	 * Runs once PID support is read: loads descriptions, gauge names and the user's selection,
	 * checks a few PIDs by index, writes 'connected' and sets pidsLoaded, starts a pending log and
	 * then asks for the freeze frame list.
	 */
	public void onPidSupportRead() {
		dataModel.loadPidDescriptions(true, true);
		dataModel.loadGaugeNames();

		loadSavedPids();
		
		// dataModel.pids is indexed by PID number, as formatResponse also shows, so index 28 is
		// 0x1C (PID_011C) and 81 is 0x51 (PID_0151); the size checks keep a short list from
		// throwing.
		if (dataModel.pids.size() > 28 && dataModel.pids.get(28).selected) {
			Log.e("ICAR_DTC_MAIN", "OBD standard pid supported " + dataModel.pids.get(28).command);
			commandQueue.scheduleWithCallback(ObdCommand.PID_011C, new ObdStandardTask(this));
		} else {
			Log.e("ICAR_DTC_MAIN", "no obd standard pid ");
			logToFile("no obd standard pid ");	
		}
		
		if (dataModel.pids.size() > 81 && dataModel.pids.get(81).selected) {
			Log.e("ICAR_DTC_MAIN", "Fuel type supported " + dataModel.pids.get(81).command);
			commandQueue.scheduleWithCallback(ObdCommand.PID_0151, new FuelTypeTask(this));			
		} else {
			Log.e("ICAR_DTC_MAIN", "Fuel type not supported");
		}

		// Index 16 is 0x10 and 13 is 0x0D; their selected flags set hasMaf and hasSpeed.
		if (dataModel.pids.size() > 16 && dataModel.pids.get(16).selected) {
			dataModel.hasMaf = true;
		}else{
			dataModel.hasMaf = false;
		}

		if (dataModel.pids.size() > 13 && dataModel.pids.get(13).selected) {
			dataModel.hasSpeed = true;
		}else{
			dataModel.hasSpeed = false;
		}
		Log.e("ICAR_DTC_MAIN", "hasMaf: " + dataModel.hasMaf + " hasSpeed: " + dataModel.hasSpeed);

		Log.d("Devon", "connected set to true");
		// prefs must already be set here, by exitSplash or another preference write.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("connected", true);
		editor.commit();
		Log.d("Devon", "We set pids to true");
		pidsLoaded = true;

		Log.d("devonlog", "Ska vi logga? " + startLogRequested);
		if(startLogRequested){
			startLogging();
		}
		readFreezeFrameList();		
	}

	/**
	 * Builds the selection from monitorPids: for each listed command, each entry from index 1 up
	 * whose command matches, ignoring case, and is selected is added in monitorPids order. Extra
	 * sensors start empty. The result is saved at once, so later starts take it through
	 * loadSavedPids.
	 */
	public void loadDefaultPids() {
		dataModel.pidNumbers = new ArrayList<Integer>();
		dataModel.extraSensors = new ArrayList<Integer>();

		for(int i = 0; i<dataModel.monitorPids.length; i++){
			for (int j = 1; j < dataModel.pids.size();j++){		
				if (dataModel.pids.get(j).command.equalsIgnoreCase(dataModel.monitorPids[i]) && dataModel.pids.get(j).selected) {
					dataModel.pidNumbers.add(j);
					Log.d("devondefaultpids", "y="+j);
				}
			}
		}
		savePids();
		dataModel.createValidationArrays();
	}

	/**
	 * Rebuilds pidNumbers and extraSensors from the stored list. Entries with enabled false are
	 * PID commands matched as in loadDefaultPids; entries with enabled true are the extra sensors
	 * BAT (0) and CON (1). Unmatched or unselected commands are dropped. An empty or missing store
	 * falls back to loadDefaultPids.
	 */
	public void loadSavedPids() {
		ArrayList idx = loadItemList(this, "saved_pids");
		if (!idx.isEmpty()) {
			Log.d("devonpids", "loaded pids");
			dataModel.pidNumbers = new ArrayList<Integer>();
			dataModel.extraSensors = new ArrayList<Integer>();
			for(int i = 0; i<idx.size();i++){
				PidOption option = (PidOption) idx.get(i);
				if (option.enabled==false) {
					for (int j = 1; j < dataModel.pids.size();j++){		
						if (dataModel.pids.get(j).command.equalsIgnoreCase(option.name) && dataModel.pids.get(j).selected) {
							dataModel.pidNumbers.add(j);
						}
					}
				}else if(option.enabled) {
					if(option.name.equals("BAT")) {
						dataModel.extraSensors.add(0);
					}else if(option.name.equals("CON")) {
						dataModel.extraSensors.add(1);
					}
				}
			}
			dataModel.createValidationArrays();
		} else {
			Log.d("devonpids", "nothing saved, load default pids");	
			loadDefaultPids();
		}
	}

	/**
	 * Inverse of loadSavedPids: PIDs are stored by command with false, then extra sensors as BAT
	 * or CON with true. Example: pidNumbers [12] and extraSensors [0] store the command of
	 * pids[12] with false, followed by BAT with true.
	 */
	public void savePids() {
		ArrayList<PidOption> toSave = new ArrayList<PidOption>();
		for(int i = 0; i<dataModel.pidNumbers.size();i++){
			toSave.add(new PidOption(dataModel.pids.get(dataModel.pidNumbers.get(i)).command, false));
		}

		for(int i = 0; i<dataModel.extraSensors.size();i++){
			switch (dataModel.extraSensors.get(i)) {
			case 0: 
				toSave.add(new PidOption("BAT", true));
				break;
			case 1: 
				toSave.add(new PidOption("CON", true));
				break;
			default:
				break;
			}
		}

		saveItemList(this, "saved_pids", toSave);
		dataModel.createValidationArrays();
		Log.d("devonpidhex", "Contents: ");
		for(String a : dataModel.pidHexArray){
			Log.d("devonpidhex", a);
		}
	}

	void initProtocol(boolean silent) {
		Log.e("ICAR_DTC_MAIN", "Init protocol!");
		commandQueue.scheduleWithCallback(ObdCommand.PROTOCOL_SEARCH, new ProtocolSearchResultTask(this, silent));
	}

	/**
	 * The progress text changes only when a progress dialog is already up, while connectTxt shows
	 * the step in any case; readDtcs, readPendingDtcs and readVin follow the same pattern.
	 */
	void identifyProtocol(boolean silent) {
		if(progressShowing){
			showProgress(getString(R.string.identifying_protocol));
		}
		
		connectTxt.setText(getString(R.string.identifying_protocol));
		connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
		
		commandQueue.scheduleWithCallback(ObdCommand.GET_PROTOCOL, new ProtocolCheckTask(this, silent));
	}

	/**
	 * Asks for MODE02_00; ProceedAfterStatusTask continues from its reply.
	 */
	private void readFreezeFrameList() {
		connectTxt.setText(getString(R.string.reading_freeze_frame));
		connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
		commandQueue.scheduleWithCallback(ObdCommand.MODE02_00, new ProceedAfterStatusTask(this));
	}

	/**
	 * freezeDtc is cleared first, so buildDtcList flags no freeze frame row until Mode02ReadTask
	 * stores a new code.
	 */
	final void readFreezeFrame() {
		Log.e("ICAR_DTC_MAIN", "READ FREEZE FRAME! PROCEED.....");
		dataModel.freezeDtc = "";
		commandQueue.scheduleWithCallback(ObdCommand.MODE02_02, new Mode02ReadTask(this));
	}

	final void readDtcs() {
		if (progressShowing)
			showProgress(getString(R.string.reading_dtc));

		connectTxt.setText(getString(R.string.reading_dtc));
		connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
		commandQueue.scheduleWithCallback(ObdCommand.READ_DTC, new ReadDtcTask(this));
	}

	final void readPendingDtcs() {
		if (progressShowing)
			showProgress(getString(R.string.reading_pdtc));

		connectTxt.setText(getString(R.string.reading_pdtc));
		connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
		commandQueue.scheduleWithCallback(ObdCommand.READ_PENDING, new ReadPendingDtcTask(this));
	}

	final void readVin() {
		if (progressShowing)
			showProgress(getString(R.string.reading_vin));

		connectTxt.setText(getString(R.string.reading_vin));
		connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
		commandQueue.scheduleWithCallback(ObdCommand.GET_VIN, new CheckVinTask(this));
	}

	/**
	 * Checks the link and the adapter first; a failure, including a NullPointerException, rebuilds
	 * the comm setup, shows the no-Bluetooth error and returns without sending. A null
	 * mCommService skips the first test, so only the adapter is checked for it.
	 */
	private void eraseDtcs() {
		Log.e("ICAR_DTC_MAIN", "*ERASED PRESSED*");
		try{
			if (mCommService!=null && mCommService.getState() != 3) {
				Log.e("ICAR_DTC_MAIN", "*FAILED DUE TO BT*");
				setupInterfaceComm(false);			
				showConnectError(getString(R.string.failed_due_to_no_bt));
				return;
			}else{
				BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
				if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
					Log.e("ICAR_DTC_MAIN", "TURNED OFF");
					setupInterfaceComm(false);			
					showConnectError(getString(R.string.failed_due_to_no_bt));
					return;
				}
			}
		}catch(NullPointerException e){
			Log.e("ICAR_DTC_MAIN", "*FAILED DUE TO BT*" + e);
			logToFile("erasefaults nullpointer");
			setupInterfaceComm(false);
			showConnectError(getString(R.string.failed_due_to_no_bt));
			return;
		}

		commandQueue.logStarting=false;
		commandQueue.scheduleWithCallback(ObdCommand.ERASE_DTC, new EraseCodesRunnable(this));
	}

	/**
	 * Last step of a scan: closes progress, clears the lists, cancels the init timeout and starts
	 * a pending log, then rebuilds the lists and picks display states. Order matters: state 2 or 5
	 * first, buildDtcList sets readinessStatus, then a fault state (6, 7 or 13) and a readiness
	 * state (10 or 11), or the logging states; mode 2 gives state 0 and modes 0 and 5 without a
	 * protocol give 3.
	 */
	final void updateAllViews() {
		Log.e("ICAR_DTC_MAIN", "Now update all Views!");
		if(progressShowing) 
			dismissProgress();

		clearLists();

		if (distanceErrorPending) {
			Intent distError = new Intent(dataModel.activity, GenericDialogActivity.class);
			distError.putExtra(TYPEOFDIALOG, 23);
			startActivity(distError);
			distanceErrorPending = false;
		}
		cancelInitTimeout();

		// The request is cleared when it is acted on or when the log condition fails; in state
		// other than 3 it stays set for a later call.
		if (startLogRequested && dataModel.mode != 1 && dataModel.mode != 3) {
			Log.d("Devon", "requestStartLog");
			if (mCommService.getState() == 3){
				startLogRequested = false;
				tabHost.setCurrentTab(2);
				if(!dataModel.genericInterface) {
					if (dataModel.mode == 1 || dataModel.mode == 3){
						showPausedLogDialog();
					}else{
						if (mCommService.getState() == 3){

							Intent createLog = new Intent(dataModel.activity, GenericDialogActivity.class);
							createLog.putExtra(TYPEOFDIALOG, 25);
							startActivityForResult(createLog, EXIT_DIALOG);  
						}
					}
				}else {
					showToast("Use Vextra interface for log functions.", 1);
				}

			}
		}else{
			startLogRequested = false;
		}

		if (dataModel.mode != 3 && dataModel.mode != 2 && !dataModel.getProtocolName(false).equals("-") && dataModel.protocol != 0) {
			updateStatusDisplay(2);
		}else if(dataModel.mode == 3) {
			updateStatusDisplay(5);
		}
		// readinessStatus starts at 2 here; buildDtcList lowers it to 0 or raises it to 1 from the
		// readiness items.
		readinessStatus = 2;
		buildDtcList();

		if(dataModel.mode != 3 && !dataModel.getProtocolName(false).equals("-")){
			if (dataModel.getDtcTotal() > 0) { 
				updateStatusDisplay(6);
			}else{
				updateStatusDisplay(7);
			}
			if (mCommService!=null && mCommService.getState() == 3){
				if (dataModel.mode != 1 && dataModel.mode != 6 && dataModel.mode != 3){							
					if(dataModel.getDtcTotal()>0){
						updateStatusDisplay(6);
					}
					else if(dataModel.getHeaderMode() == 1 && dataModel.getDtcTotal() == 0){
						updateStatusDisplay(13);
					}else{
						updateStatusDisplay(7);
					}
					// The readiness state comes after the fault state, so its hand-offs to the
					// logging, paused or interface-only states win.
					if(readinessStatus == 1 || readinessStatus == 2){
						updateStatusDisplay(10);
					}else if(readinessStatus == 0){
						updateStatusDisplay(11);
					}
				}else if(dataModel.mode == 3){
					updateStatusDisplay(5);
				}else if (dataModel.mode == 1){
					updateStatusDisplay(4);
				}
			}
		}else if(dataModel.mode == 2){
			updateStatusDisplay(0);			
		}else if(dataModel.mode == 5 || dataModel.mode == 0){
			updateStatusDisplay(3);
		}

		if(showLiveDataAfterScan && dataModel.mode != 2 && dataModel.mode != 5) {
			showLiveDataAfterScan = false;
			tabHost.setCurrentTab(1);
		}
	}


	/**
	 * Appends DTC rows to dtcAdapter and gauge items to realtimeView, and derives readinessStatus.
	 * A section with no entries is drawn transparent. It only appends, so callers clear the lists
	 * first.
	 */
	private void buildDtcList() {
		boolean transparency = false;
		if(dataModel.getStoredDtcCount()>0){
			transparency = false;
		}else{
			transparency = true;
		}

		dtcAdapter.addSeparator(getString(R.string.fault_codes), true, transparency);
		dtcAdapter.addSeparator(getString(R.string.permanent_dtcs), false, transparency);

		ArrayList rows = dataModel.getStoredDtcs(false);
		for (int i = 0; i < rows.size(); i++) {
			ArrayList row = (ArrayList) rows.get(i);
			if(row.get(0) != null && row.get(1) != null){

				// The DTC matching freezeDtc is flagged for the freeze frame row. An entry
				// with an empty description is shown transparent.
				if(dataModel.freezeDtc.length() >0 && ((String) row.get(0)).contains(dataModel.freezeDtc.trim())){
					String text = ((String) row.get(0)) 
							+ (!((String) row.get(1)).equals("") ? ": " + ((String) row.get(1)) : "");

					if (((String) row.get(1)).trim().length() == 0){
						transparency = true;
					}else{
						transparency = false;
					}

					ReadinessItem addItem = new ReadinessItem(0, text, transparency, true, this);
					dtcAdapter.add(addItem);
					continue;
				}
				ReadinessItem addItem = new ReadinessItem(0, ((String) row.get(0)) 
						+ (!((String) row.get(1)).equals("") ? ": " + ((String) row.get(1)) : ""), transparency, false, this);
				dtcAdapter.add(addItem);
			}
		}

		boolean pendingTransparency;
		if(dataModel.getPendingDtcCount()>0){
			pendingTransparency = false;
		}else{
			pendingTransparency = true;
		}

		dtcAdapter.addSeparator(getString(R.string.pending_dtcs), false, pendingTransparency);

		rows = dataModel.getPendingDtcs(false);
		for (int i = 0; i < rows.size(); i++) {
			ArrayList row = (ArrayList) rows.get(i);

			ReadinessItem addItem = new ReadinessItem(0, ((String) row.get(0)) 
					+ (!((String) row.get(1)).equals("") ? ": " + ((String) row.get(1)) : ""), pendingTransparency, false, this);
			dtcAdapter.add(addItem);							
		}

		// The readiness header reuses the pending section's transparency flag.
		dtcAdapter.addSeparator(getString(R.string.readiness_tests), true, pendingTransparency);

		ArrayList readiness = dataModel.getReadinessItems();
		int score = 0;

		// Example: 5 tests all complete give score 5 and status 1; one incomplete gives 0, or 2
		// when its title is the no_readiness_tests text. A protocol of 0 sets 2 afterwards in any
		// case.
		for (int i = 0; i < readiness.size(); i++) {
			ReadinessItem readinessTest = (ReadinessItem) readiness.get(i);

			dtcAdapter.add(readinessTest);

			Log.d("ReadinessResults", "Test" + readinessTest.getTitle());
			if (!readinessTest.isComplete()){
				readinessStatus = 0;
				if(readinessTest.getTitle().equals(getString(R.string.no_readiness_tests))){
					readinessStatus = 2;
				}
				continue;
			}
			score++;
		}
		if(dataModel.getReadinessItems().size() == score && score > 0){
			readinessStatus = 1;
		}
		if(dataModel.protocol == 0) {
			readinessStatus = 2;				
		}
		Log.d("ReadinessResults", "nort " + score + " of " + dataModel.getReadinessItems().size());
		Log.d("ReadinessResults", "status = " + readinessStatus);
		rows = dataModel.getGaugeItems(false);
		for (int i = 0; i < rows.size(); i++) {
			PidSummary pidResults = (PidSummary) rows.get(i);
			realtimeView.items.add(pidResults);
		}
	}


	/**
	 * On the connect page the message goes into connectTxt and the connect button is enabled
	 * again; on other pages the progress closes and dialog type 21 shows the message.
	 */
	void showConnectError(String message) {
		if(currentPage == 0){
			connectTxt.setText(message);
			connectTxt.setTextAppearance(getApplicationContext(), R.style.startpage_text2);
			connectButton.setEnabled(true);
			connectButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_connect));
		}else{
			if(progressShowing)
				dismissProgress();

			Intent wentWrong = new Intent(dataModel.activity, GenericDialogActivity.class);
			wentWrong.putExtra(TYPEOFDIALOG, 21);
			wentWrong.putExtra(ADDITIONALSTRINGS, new String[] {"Error", message});
			startActivity(wentWrong);
		}
	}

	void clearLists() {
		dtcAdapter.clear();
		savedDtcAdapter.clear();
		realtimeView.items.clear();
	}

	/**
	 * Waits through delayRealtime until the model's arrays are ready. Outside modes 1 and 3 it
	 * polls directly, with one queued command per selected PID and extra sensor plus the cloud
	 * thread. In modes 1 and 3 it uses the logging gauge items and runs RealtimeLoggingRunnable
	 * after 1 s instead of queueing commands.
	 */
	final void startRealtime() {
		if(!dataModel.areArraysReady()) {
			delayRealtime();
		}else{
			realtimeActive = true;
			dataModel.consumptionEnabled=false;
			showRealtimeRows(true);
			Log.e("ICAR_DTC_MAIN", "start realtime ");
			if (dataModel.mode != 1 && dataModel.mode != 3) {
				Log.e("ICAR_DTC_MAIN", "start realtime 1");
				realtimeView.chartHelper.disabled = false;
				commandQueue.schedule(ObdCommand.ECHO_ON);
				realtimeView.items = dataModel.getGaugeItems(false);
				for (int i = 0; i < realtimeView.items.size(); i++){
					PidSummary summary = (PidSummary) realtimeView.items.get(i);
					Log.d("devon", summary.getName());
				}
				queueVoltageCommands();
				queuePidCommands();
				startRealtimeThread(true);
				return;
			}
			realtimeView.items = dataModel.getGaugeItems(true);
			logToFile("L R V start");
			Handler handler= new Handler();
			handler.postDelayed(new RealtimeLoggingRunnable(this, handler),1000);
		}
	}

	/**
	 * Extra sensors follow the PID slots: the battery sensor (0) becomes an ATRV command in slot
	 * pidNumbers.size(), and consumption (1) is not queried but gets consumptionSlot =
	 * pidNumbers.size() + i for updateConsumption. Example: 3 PIDs and extraSensors [0,1] give
	 * ATRV in slot 3 and consumption in slot 4.
	 */
	private void queueVoltageCommands() {

		for (int i = 0; i < dataModel.extraSensors.size(); i++) {
			int currentPidNum = dataModel.pidNumbers.size();
			// 0 = battery voltage, 1 = fuel consumption
			if(dataModel.extraSensors.get(i) == 0) {
				pidCommands[currentPidNum] = ObdCommand.fromCommand("ATRV");
				commandQueue.scheduleWithCallback(pidCommands[currentPidNum], new SetRealtimeValueRunnable(this, currentPidNum, pidCommands[currentPidNum]));
			}
			if(dataModel.extraSensors.get(i) == 1){
				dataModel.consumptionSlot=currentPidNum+i;
				dataModel.consumptionEnabled=true;
			}
		}

	}

	/**
	 * Queues one command per selected PID, each with a 50 ms delay and a ParameterUpdateRunnable
	 * for its slot.
	 */
	private void queuePidCommands() {
		Log.d("pid queue", "adding to queue");

		dataModel.createValidationArrays();

		if(dataModel.pidNumbers.size() >0) {

			commandQueue.schedule(ObdCommand.ECHO_ON);

			// A second build covers a validArray whose length no longer matches the selection.
			if(dataModel.validArray==null || dataModel.validArray.length!=dataModel.pidNumbers.size()) {
				dataModel.createValidationArrays();
			}

			// pidHexArray[i] must line up with pidNumbers[i]. Slot i is the same row index handed to
			// ParameterUpdateRunnable.
			for(int i = 0; i < dataModel.pidNumbers.size(); i++) {

				pidCommands[i] = ObdCommand.fromCommand(dataModel.pidHexArray[i]);
				pidCommands[i].setDelay(50);				

				commandQueue.scheduleWithCallback(pidCommands[i], new ParameterUpdateRunnable(this, i, pidCommands[i]));	

			}
		}
	}

	/**
	 * The thread is interrupted only if it is running; realtimeActive is cleared in either case.
	 */
	final void stopRealtime() {
		Log.e("ICAR_DTC_MAIN", "stopRealtimeData ");
		// clearAll() drops every queued command, not only the realtime ones.
		if (commandQueue!=null) {
			commandQueue.clearAll();
		}
		if(realtimeThread != null && realtimeThread.isAlive()) {
			realtimeThread.interrupt();
		}
		realtimeActive = false;
	}

	void resetRealtimeScreen() {
		realtimeView.chartHelper.reset();
	}

	/**
	 * Ends the app after tidying up the interface. realtimeWanted is set when tab 1 is current or
	 * realtime is running. Notification 1 is cancelled and marked stopped, and onStart clears that
	 * mark on a later start.
	 */
	public void requestExit() {
		
		if(!(tabHost.getCurrentTab() != 1 && !realtimeActive)){
			realtimeWanted = true;
		}
		
		NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
		NotificationHelper.markStopped();
		notificationHelper.cancel(1);

		// In logging modes the app exits without closing the log. With an open protocol, this path
		// ends in PROTOCOL_CLOSE, whose ExitAppRunnable then calls exitApp.
		if (mCommService!=null && mCommService.getState() == 3){			
			if (dataModel.mode == 1 || dataModel.mode == 3){
				if(dataModel.logActive){
					commandQueue.schedule(ObdCommand.ECHO_ON);
					commandQueue.schedule(ObdCommand.ATP0);
				}
				exitApp();
			} else {
				if(dataModel.protocol != 0){
					// A running realtime loop is stopped first, which also clears the queue, so
					// PROTOCOL_CLOSE isn't queued behind its commands.
					if(realtimeActive && !commandQueue.isQueueEmpty()){
						stopRealtime();
					}
					// Clearing logStarting and queueing the close happen under the queue's lock,
					// so other code locking the queue sees both or neither.
					synchronized (commandQueue) {
						commandQueue.logStarting=false;
						commandQueue.scheduleWithCallback(ObdCommand.PROTOCOL_CLOSE, new ExitAppRunnable(this));
					}
				} else {
					exitApp();
				}
			}
		}else {

			exitApp();
		}
	}

	/**
	 * Closes the topmost thing first: custom dialog, info dialog, then progress. Otherwise, unless
	 * a connect is running in state 2, it offers the exit dialog on pages 0 and 1, clears the
	 * graph when leaving page 4, and sends any page other than 0 to page 1.
	 */
	@Override
	public void onBackPressed() {
		if(customDialog != null && customDialog.isShowing()) {
			customDialog.cancel();

		}else if(infoDialog!=null&& infoDialog.isShowing()) {
			infoDialog.cancel();
		}else if(progressShowing) {
			dismissProgress();

		}else if (mCommService == null && progressShowing) {
			dismissProgress();
		}else if(mCommService == null || mCommService.getState() != 2){
			boolean connecting = mCommService != null && mCommService.getState() == 2;

			boolean showCloseDialog = (currentPage != 2 && currentPage != 3 && currentPage != 4 && currentPage != 5 && !connecting);

			if (showCloseDialog){
				Intent discon = new Intent(dataModel.activity, GenericDialogActivity.class);
				discon.putExtra(TYPEOFDIALOG, 0);
				startActivityForResult(discon, EXIT_DIALOG);
			}
			if (currentPage == 4){
				graphController.clearGraph();
				graphController.dataLoaded = false;
			}
			if(currentPage != 0){
				setPage(1);
			}
			masterLayout.findViewById(R.id.masterLayout).postInvalidate();
		}
	}

	/**
	 * Prepares a log: stops realtime, resets graphs and the counter, marks the queue inactive and
	 * flushes replies, then records the PID list, extra sensors and fault flag for the staged
	 * setup that setInterfaceState(2) continues.
	 */
	final void startLogSession() {		
		showProgress(getString(R.string.please_wait));
		Log.e("ICAR_DTC_MAIN", "Start logging with: " + dataModel.getDtcTotal());
		if (realtimeActive) {
			stopRealtime();
		}
		dataModel.logActive = true;
		dataModel.resetGraphs();

		dataModel.counter = 0;
		Log.e("ICAR_DTC_MAIN", "Start logging with: " + dataModel.pidNumbers.size());

		String driverPids = "";
		boolean shouldLogFaults = true;

		prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
		shouldLogFaults = prefs.getBoolean("log_faultcodes", true);

		Log.e("ICAR_DTC_MAIN", "logStart should log faults: " + shouldLogFaults);

		// Extra sensors become a comma list, e.g. [0,1] gives "BAT,CON".
		for (int i = 0; i<dataModel.extraSensors.size();i++){
			if (driverPids.length()>0&&i<dataModel.extraSensors.size()) {
				driverPids+=",";
			}
			if (dataModel.extraSensors.get(i) == 0) {
				driverPids += "BAT";
			} else if (dataModel.extraSensors.get(i) == 1) {
				driverPids += "CON";
			}
		}
		String logPids = "";
		// PIDs become two-digit hex numbers, e.g. pidNumbers [5, 12] gives "05,0c";
		// sendLogStartCommands later upper-cases it to "05,0C".
		for(int i = 0; i < dataModel.pidNumbers.size(); i++){
			if (logPids.length() != 0){
				logPids += ",";
			}
			String currentPid = Integer.toHexString(dataModel.pidNumbers.get(i));
			if(currentPid.length()==1) {
				currentPid="0"+currentPid;
			}
			logPids+=currentPid;
		}
		MessageHandler.setQueueActive(false);
		Log.e("ICAR_DTC_MAIN", "extended " + driverPids);
		Log.e("ICAR_DTC_MAIN", "log start with  " + logPids);

		Log.d("devonqueue","logpart1");
		responseBuffer.clearQueue();
		responseBuffer.received.setLength(0);
		this.logPids = logPids;
		this.logExtended = driverPids;
		this.logFaults = shouldLogFaults;
		setInterfaceState(2);
	}

	final void sendLogName(final String pids, final String extended, final boolean withFaults) {
		commandQueue.logStarting=false;
		commandQueue.schedule(ObdCommand.ECHO_ON);

		// The name goes out with prefix "0". If nothing cancels it first, StartLogCommandRunnable
		// runs after 15 s with the same arguments.
		commandQueue.scheduleWithDataAndCallback(ObdCommand.LOG_START, "0"+dataModel.dataStore.logName+"\r\n", new LogStartSetupRunnable2(this,  pids, extended, withFaults));

		// The 15 s fallback handler is kept in logStartTimeoutHandler so releaseResources can
		// remove it.
		logStartTimeoutHandler = new Handler();
		logStartTimeoutHandler.postDelayed(new StartLogCommandRunnable(this, pids, extended, withFaults), 15000);
	}

	public void scheduleLogStart(String pids, String extended, boolean withFaults){
		logStartDelayHandler = new Handler();
		// The "9" status request goes out at once, and ResendAtls9Runnable follows 5 s later.
		logStartDelayHandler.postDelayed(new ResendAtls9Runnable(this, pids, extended, withFaults), 5000);
		requestLogStatus();

	}

	public void sendLogStartCommands(String pids, String extended, boolean withFaults){
		// Log setup is sent in prefixed parts after the "0" name part from sendLogName. "1"
		// carries the extended list and is sent only when there is one. "2" carries 1 or 0 for
		// fault logging, and "3" carries the PIDs. Only the last part carries RetryCommandRunnable.
		if (extended.length()>0) {
			commandQueue.scheduleWithData(ObdCommand.LOG_START, "1"+extended.toUpperCase()+"\r\n");
		}
		if (withFaults) {
			commandQueue.scheduleWithData(ObdCommand.LOG_START, "21\r\n");
		}else{
			commandQueue.scheduleWithData(ObdCommand.LOG_START, "20\r\n");
		}

		commandQueue.scheduleWithDataAndCallback(ObdCommand.LOG_START, "3"+pids.toUpperCase()+"\r\n", new RetryCommandRunnable(this, pids, extended, withFaults));
	}

	/**
	 * Switches the UI to a running log: progress text, ATP1 with a resend callback, logging gauge
	 * items, the log panel and display state 4.
	 */
	final void onLogStarted() {
		logProgressTxt.setText(getString(R.string.log_progress));
		logPauseIcon.setVisibility(View.GONE);
		logProgressTxt.setTextColor(Color.parseColor("#E8DC05"));
		responseBuffer.received.setLength(0);
		commandQueue.scheduleWithCallback(ObdCommand.ATP1, new Atp1ResendRunnable(this)); 

		clearLists();
		realtimeView.items = dataModel.getGaugeItems(true);

		Log.e("ICAR_DTC_MAIN", "logStart: realtimeParameters" + realtimeView.items.size() + " sel ext:" + dataModel.extraSensors.size());

		if(progressShowing) {
			dismissProgress();
		}
		setupLogPanel();
		updateStatusDisplay(4);
	}	

	/**
	 * Sends the "9" part of LOG_START; LogStartSetupRunnable handles the reply.
	 */
	private void requestLogStatus() {
		commandQueue.scheduleWithDataAndCallback(ObdCommand.LOG_START, "9\r\n", new LogStartSetupRunnable(this));
	}

	/**
	 * Downloads the log under an unused name: "trip" becomes "trip(2)" when trip.txt exists, or
	 * "trip(3)" when trip(2).txt also exists. It arms the retry timer, queues PROTOCOL_CLOSE
	 * before the fetch when a protocol is open, shows a 0 to 100 progress dialog and requests the
	 * log with target "0" when it is in flash, empty otherwise.
	 */
	final void fetchLog(){
		if(dataModel.dataStore.hasLogFile(dataModel.dataStore.logName+".txt")) {
			int i = 2;
			while(dataModel.dataStore.hasLogFile(dataModel.dataStore.logName+"("+i+")"+".txt")){
				i++;
			}
			dataModel.dataStore.logName += "(" + i + ")"; 
			Log.d("Devonlog", "newName = " + dataModel.dataStore.logName);
		}

		logRetryPending = true;

		retryLogFetch();

		dataModel.autoSave = true;

		if(dataModel.protocol!=0) {
			Log.d("Devoncloselog", "needs to close protocol before getting log");
			commandQueue.scheduleWithCallback(ObdCommand.PROTOCOL_CLOSE, new LogCloseCheckRunnable(this));
		}

		logProgressDialog = new ProgressVisibilityDialog(dataModel.activity, 0, 4);
		logProgressDialog.setTitle(dataModel.activity.getText(R.string.log_loading) + "...");
		logProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		logProgressDialog.setMax(100);
		logProgressDialog.setProgress(0);
		logProgressDialog.show();
		logProgressDialog.setOnCancelListener(new CancelDialogListener2(this));
		dataModel.setLogLoading(true);

		String target = ""; 
		if(dataModel.isLogInFlash())
			target = "0";

		commandQueue.scheduleWithDataAndCallback(ObdCommand.LOG_GET_FLASH, target, new LogReceivedRunnable(this));
	}

	/**
	 * Mode 3 gets the log_paused_cant_get_logdata toast; otherwise log info is requested with the
	 * same flash target rule as fetchLog.
	 */
	final void fetchLogInfo() {
		if (dataModel.mode == 3) {
			showToast(getString(R.string.log_paused_cant_get_logdata), 0);	
		}else{
			dataModel.setLogLoading(true);

			String target = "";
			if(dataModel.isLogInFlash()){
				target = "0";
			}
			commandQueue.schedule(ObdCommand.ECHO_ON);

			commandQueue.scheduleWithDataAndCallback(ObdCommand.LOG_GET_FLASH_INFO, target, new LogInfoRunnable(this));
		}
	}

	/**
	 * Sends LOG_CLOSE and starts LogKeepAliveRunnable 6 s later on its own handler.
	 */
	private void closeLog() {
		Log.d("devonqueue","log close");
		showProgress(getString(R.string.please_wait));

		commandQueue.scheduleWithCallback(ObdCommand.LOG_CLOSE, new LogCloseCheckRunnable(this));

		Handler handler= new Handler();
		handler.postDelayed(new LogKeepAliveRunnable(this, handler), 6000);
	}

	/**
	 * Builds a plain-text mail from the saved DTC session: list 0 holds stored codes, 1 pending
	 * codes, 2 readiness lines and optional 3 location. Location is left out when entry 3 is
	 * missing or its first three values are all "0.0".
	 */
	public void emailLog() {
		if (isStorageAvailable(true)){
			ArrayList data = dataModel.loadDtcFile(dataModel.sessionName);
			ArrayList dtcs = (ArrayList) data.get(0);
			ArrayList pendings = (ArrayList) data.get(1);
			ArrayList tests = (ArrayList) data.get(2); 

			boolean hasLocation = true;
			ArrayList location = null;
			try {
				location = (ArrayList) data.get(3);
				if(((String) location.get(0)).equals("0.0")&&((String) location.get(1)).equals("0.0")&&((String)location.get(2)).equals("0.0")){
					hasLocation=false;
				}else{
					Log.d("yolo", (String) location.get(0));
					Log.d("yolo", (String) location.get(1));
					Log.d("yolo", (String) location.get(2));
					Log.d("yolo", (String) location.get(3));
				}
			} catch (IndexOutOfBoundsException e) {
				hasLocation = false;
			}

			String email = "";
			email += getString(R.string.permanent_dtcs);
			email += " " + getString(R.string.fault_codes);
			email += "\n";
			for (int i = 0; i < dtcs.size(); i++) {
				String dtc = (String) dtcs.get(i);
				email += dtc + " \n";
			}

			email += "\n";
			email += getString(R.string.pending_dtcs);
			email += " " + getString(R.string.fault_codes);
			email += "\n";
			for (int i = 0; i < pendings.size(); i++) {
				String pending = (String) pendings.get(i);
				email += pending + " \n";
			}
			email += "\n"; 
			email += getString(R.string.readiness_tests);
			email += "\n"; 
			for (int i = 0; i < tests.size(); i++) {
				String ready = (String) tests.get(i);
				email += ready + " \n";
			}


			if(hasLocation) {
				email += "\n";
				email += getString(R.string.location);
				email += "\n";
				email +=  getString(R.string.coordinates) + ": " + location.get(0) + "," + location.get(1);
				email += "\n";
				email +=  "http://maps.google.com/?ll=" + location.get(0) + "," + location.get(1);
				email += "\n";
				email +=  getString(R.string.altitude) + ": " + location.get(2);
				email += "\n";
				email += getString(R.string.street) + ": " + location.get(3);
			}

			EmailHandler faultEmail = new EmailHandler();
			faultEmail.sendFaultCodes(dataModel.activity, email);
		}
	}

	public void sendDebugData(String registryNumber) {
		sendDebugEmail(registryNumber);
	}

	/**
	 * Sends only when the log file exists under appFilesDir/icdtc/icdtc.log; EmailHandler builds
	 * the mail.
	 */
	private void sendDebugEmail(String registryNumber) {
		logToFile("Try to send debug data via email. ");
		logToFile("User entered Car registration number: " + registryNumber);

		File fileToSend = new File(dataModel.appFilesDir.getPath()+"/icdtc/icdtc.log");

		if (fileToSend.exists()) {
			EmailHandler em = new EmailHandler();
			em.sendDebugInfo(this, registryNumber, dataModel);
		}else {
			logToFile("No debug log file found!");
		}
	}

	/**
	 * True when a network of type WIFI or MOBILE is connected; other types are ignored.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
		boolean hasWifi = false;
		boolean hasMobile = false;

		for (NetworkInfo ni : info){
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()){
					hasWifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					hasMobile = true;
				}
			}
		}
		return hasMobile||hasWifi;
	}



	/**
	 * Opens the PID picker. Mode 2 reloads the saved selection first; modes 1 and 3 get the view
	 * title and OK text, others the log title and start-log text. The counter shows selected PIDs
	 * plus extra sensors out of 5, e.g. "3 / 5". The adapter is kept in pidAdapter so
	 * releaseResources can clear it.
	 */
	final void showPidListDialog(final boolean realtimeWanted, final int pidModeWanted, final boolean showOnlySelected, final boolean selectable, final boolean consumptionEnabled) {
		pidListMode = pidModeWanted;
		if (pidModeWanted == 2) {
			loadSavedPids();
		}

		pidDialogOpen = true;
		pidListDialog = new Dialog(new ContextThemeWrapper(
				dataModel.activity, 
				R.style.AlertDialogCustom));

		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.pid_list_dialog, null, false);

		ListView pidListView = (ListView) layout.findViewById(R.id.pidListView);

		pidAdapter = new PidListAdapter(dataModel.activity, R.layout.pid_list_item, dataModel, showOnlySelected, selectable, consumptionEnabled);

		pidListView.setAdapter(pidAdapter);

		pidListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Button okButton = (Button) layout.findViewById(R.id.pidListOkBtn);
		okButton.setOnClickListener(new ScanButtonClickListener(this, realtimeWanted, pidModeWanted, showOnlySelected, selectable, consumptionEnabled));

		Button cancelButton = (Button) layout.findViewById(R.id.pidListCancelBtn);
		cancelButton.setOnClickListener(new DismissClickListener(this));

		pidListDialog.setContentView(layout);

		String title;
		String okButtonTxt;
		if (pidModeWanted == 1 || pidModeWanted == 3){
			title= getString(R.string.btn_view);
			okButtonTxt =  getText(R.string.ok).toString();
		}else{
			title = getString(R.string.btn_view_log);
			okButtonTxt = getString(R.string.log_start_log);
		}

		TextView titleTxt = (TextView) layout.findViewById(R.id.dialogTitleTxt);
		titleTxt.setText(title);

		dialogCountTxt = (TextView) layout.findViewById(R.id.dialogNumTxt);
		dialogCountTxt.setText((dataModel.extraSensors.size()+dataModel.pidNumbers.size())+" / 5");

		pidListDialog.show();

		pidListDialog.setOnDismissListener(new ClearDialogOnDismissListener(this));
	}

	/**
	 * Rows 1 to 5 are found by resource name, and rows past the selection count are hidden.
	 * Example: 2 PIDs and 1 extra sensor show rows 1 to 3 and hide 4 and 5. A name with no
	 * matching view gives id 0, findViewById returns null, and the caught NullPointerException
	 * leaves later rows unchanged.
	 */
	private void showRealtimeRows(boolean changeValue) {
		try {

		for (int i = 1; i<=5;i++) {
			int realtimeGroupID = getResources().getIdentifier("rtv_group_item_"+i, "id", "se.lorbevik.icardtc");
			int realtimeListID = getResources().getIdentifier("rtv_list_item_"+i, "id", "se.lorbevik.icardtc");
			LinearLayout group = ((LinearLayout) findViewById(realtimeGroupID));
			LinearLayout list = ((LinearLayout) findViewById(realtimeListID));
			
			if(i > dataModel.pidNumbers.size() + dataModel.extraSensors.size()) {
				group.setVisibility(View.INVISIBLE);
				list.setVisibility(View.INVISIBLE);
			}else {
				group.setVisibility(View.VISIBLE);
				if(changeValue){
					realtimeView.expandRow(i-1);
				}
			}
		}
		} catch (NullPointerException e){
			logToFile("hslg nullpointer");
		}
	}

	/**
	 * Marks logWasPaused in modes 3 and 5, then shows dialog type 34 with results under
	 * EXIT_DIALOG.
	 */
	public void showPausedLogDialog() {
		if (dataModel.mode == 3 || dataModel.mode == 5) {
			logWasPaused = true;
			Log.d("devon", "is paused");
		}
		Intent showPN = new Intent(dataModel.activity, GenericDialogActivity.class);
		showPN.putExtra(TYPEOFDIALOG, 34);
		startActivityForResult(showPN, EXIT_DIALOG);
	}

	/**
	 * Rebuilds the saved-item list from storage: with no files the hint text shows, otherwise the
	 * list. When storage can't be read the old rows are removed and nothing replaces them.
	 */
	final void refreshLogList(){
		Log.d("Setuploglist", "Start");
		logListItems = new ArrayList();
		
		final TextView pressButtonTxt = (TextView)findViewById(R.id.pressButtonTxt);

		final LinearLayout logList = (LinearLayout)findViewById(R.id.logList); 
		logListAdapter = null;
		logList.removeAllViews();

		if(isStorageAvailable(true)){
			logListAdapter = new LogListCreator(this, dataModel, logList);
			logListAdapter.load();
			
			if(logListAdapter.countFiles() == 0){
				logList.setVisibility(View.GONE);
				pressButtonTxt.setVisibility(View.VISIBLE);
			} else {
				logList.setVisibility(View.VISIBLE);
				pressButtonTxt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cancels the previous toast so a new message replaces it instead of waiting behind it.
	 * duration goes to makeText as is, where 0 and 1 are LENGTH_SHORT and LENGTH_LONG.
	 */
	public void showToast(String message, int duration){
		if(toast!=null){
			toast.cancel();
		}
		toast = Toast.makeText(this, message, duration);
		toast.show();
	}

	/**
	 * Marks realtime and logging active, turns off the chart helper and builds a GraphPanel over
	 * slots 0 to 4; GraphUpdaterRunnable starts after 0.5 s on a fresh handler once any earlier
	 * one is cleared.
	 */
	final void setupLogPanel() {
		realtimeActive = true;
		dataModel.logActive = true;
		realtimeView.chartHelper.disabled = true;
		int[] intArray = new int[5];
		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = i;
		}

		realtimeView.items = dataModel.getGaugeItems(true);
		dataLogView = new GraphPanel(dataModel.activity, dataModel, masterLayout, intArray, true);

		if (logPanelHandler!=null) {
			logPanelHandler.removeCallbacksAndMessages(null);
		}

		logPanelHandler = new Handler();
		logPanelHandler.postDelayed(new GraphUpdaterRunnable(this), 500);
	}

	/**
	 * Hides the current page, shows the target and records it. 100 moves forward but stops at 4,
	 * so page 5 is reached only directly; 200 moves back down to 0. Example: from 3, 100 shows 4;
	 * from 4, 100 does nothing; from 5, 200 shows 4.
	 */
	public void setPage(int newPage){
		Log.d("Pager", "target " + newPage + "current " + currentPage);
		switch(newPage){
		case 0:
			hidePage(currentPage);
			currentPage = 0;
			showPage(currentPage);
			break;
		case 1:
			hidePage(currentPage);
			currentPage = 1;
			showPage(currentPage);
			break;
		case 2:
			hidePage(currentPage);
			currentPage = 2;
			showPage(currentPage);
			break;
		case 3:
			hidePage(currentPage);
			currentPage = 3;
			showPage(currentPage);
			break;
		case 4:
			hidePage(currentPage);
			currentPage = 4;
			showPage(currentPage);
			break;
		case 5:
			hidePage(currentPage);
			currentPage = 5;
			showPage(currentPage);
			break;
		case 100: //Next page
			if(currentPage != 4){
				hidePage(currentPage);
				currentPage++;
				showPage(currentPage);
			}
			break;
		case 200: //previous page
			if(currentPage != 0){
				hidePage(currentPage);
				currentPage--;
				showPage(currentPage);
			}
			break;
		default:
			break;
		}

		masterLayout.findViewById(R.id.masterLayout).postInvalidate();
		Log.d("Pager", "target " + newPage + "current " + currentPage);
	}

	/**
	 * Pages map to the connect (0), main (1), graph (2), DTC (3), log (4) and saved DTC (5)
	 * layouts; showPage uses the same mapping.
	 */
	public void hidePage(int page){
		switch(page){
		case 0:
			connectScreenLayout.setVisibility(View.GONE);
			break;
		case 1:
			mainScreenLayout.setVisibility(View.GONE);
			break;
		case 2:
			grafScreenLayout.setVisibility(View.GONE);
			break;
		case 3:
			dtcScreenLayout.setVisibility(View.GONE);
			break;
		case 4:
			logScreenLayout.setVisibility(View.GONE);
			break;
		case 5:
			dtcSavedScreenLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void showPage(int page){
		switch(page){
		case 0:
			connectScreenLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			mainScreenLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			grafScreenLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			dtcScreenLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			logScreenLayout.setVisibility(View.VISIBLE);
			break;
		case 5:
			dtcSavedScreenLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes 'connected' from the link: false without an enabled adapter or a service, false when
	 * reading the autoscan reply throws, otherwise true only in state 3. An empty autoscan reply
	 * writes false, but state 3 then writes true over it. The return value is false on every path.
	 */
	boolean updateConnectedPref(boolean isConnected) {
		if(!mBluetoothAdapter.isEnabled() || mCommService == null) {
			Log.d("devon", "connection false");
			prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("connected", false);
			editor.commit();
		}else{
			String autoScanSetting;
			try{
				autoScanSetting = dataModel.getResponse(ObdCommand.AUTOSCAN_SETTING);
			} catch  (NullPointerException e){
				Log.d("devon", "Nullpointer!");
				Log.d("devon", "connection false");
				prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("connected", false);
				editor.commit();
				return false;
			}
			if(autoScanSetting.equals("")) {
				Log.d("devon", "connection false");
				prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("connected", false);
				editor.commit();
			}
			
			if (mCommService.getState() == 3) {
				Log.d("devon", "Connection true");
				prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("connected", true);
				editor.commit();
			}else{
				Log.d("devon", "Connection false");
				prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("connected", false);
				editor.commit();
			}
		}
		return false;
	}

	/**
	 * In state 3 it sends AUTOSCAN_ON and reads the setting back with AutoscanStatusRunnable;
	 * otherwise it only prompts for Bluetooth when that is off.
	 */
	private void enableAutoScan() {
		if (mCommService != null && mCommService.getState() == 3) {
			commandQueue.schedule(ObdCommand.AUTOSCAN_ON);
			commandQueue.scheduleWithCallback(ObdCommand.AUTOSCAN_SETTING, new AutoscanStatusRunnable(this));
		}else{
			if (!mBluetoothAdapter.isEnabled()) {
				requestBluetoothEnable();
			}
		}

	}

	/**
	 * Mirror of enableAutoScan with AUTOSCAN_OFF and AutoscanStatusLogRunnable.
	 */
	private void disableAutoScan() {
		if (mCommService != null && mCommService.getState() == 3) {
			commandQueue.schedule(ObdCommand.AUTOSCAN_OFF);
			commandQueue.scheduleWithCallback(ObdCommand.AUTOSCAN_SETTING, new AutoscanStatusLogRunnable(this));
		}else{
			if (!mBluetoothAdapter.isEnabled()) {
				requestBluetoothEnable();
			}
		}

	}

	/**
	 * StartupDelayThread runs off the UI thread; startRealtime calls this while the model's arrays
	 * are not ready.
	 */
	public void delayRealtime() {
		logToFile("Delaying realtime data");
		
		new StartupDelayThread(this).start();
	}

	/**
	 * MarkerTimerThread starts only when no cooldown is running.
	 */
	public void startMarkTimer() {
		if (!markCooldown) {

			new MarkerTimerThread(this).start();
		}
	}

	/**
	 * Guarded by connectWaiting, which is set before the thread starts, so one
	 * ConnectionDialogTimerThread runs at a time.
	 */
	public void startConnectWait() {
		if(!connectWaiting){
			masterLayout.invalidate();
			connectWaiting = true;
			new ConnectionDialogTimerThread(this).start();
		}
	}

	/**
	 * Without PID data it shows the scanning state and starts PidRecheckThread; with it,
	 * ResetAndLoadRunnable runs on the UI thread.
	 */
	public void checkPids() {
		if(!pidsLoaded) {
			Log.d("Devonpid", "No pids!");
			runOnUiThread(new ScanningCarRunnable(this));
			new PidRecheckThread(this).start();
		}else {
			Log.d("Devon", "Pids!");
			runOnUiThread(new ResetAndLoadRunnable(this));
		}
	}

	public void setInterfaceState(int state) {
		this.interfaceState = state;
		// Acts only when MessageHandler reports the queue active, and only for states 2 and 3. Otherwise a
		// ClearRecheckThread is started.
		if(MessageHandler.isQueueActive()) {
			switch(state) {
			case 2:
				runOnUiThread(new ClearContinueRunnable(this));
				break;
			case 3:
				runOnUiThread(new ClearNoProblemRunnable(this));
				break;
			default:
				break;
			}
		}else {
			Log.d("Devonclear", "Not clear!");
			Thread thread = new ClearRecheckThread(this);
			thread.start();
		}
	}

	/**
	 * Each retry also writes 'logging' false; past the limit LogRetryFailedRunnable runs on the UI
	 * thread.
	 */
	public void retryLogFetch() {
		if(logRetryPending && logRetryCount < 10){
			prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("logging", false);
			editor.commit();
			new LogTimerThread(this).start();
		}else {
			runOnUiThread(new LogRetryFailedRunnable(this));
		}
	}

	/**
	 * Every call raises noDataCount; a new NoDataTimer starts only while noDataTimerActive is
	 * false, which this method reads but does not set.
	 */
	public void startNoDataTimer() {
		if (!noDataTimerActive) {
			Log.d("devonnodata", "Starting new timer");
			logToFile(" No data timer started! ");

			incrementNoDataCount("");

			noDataThread = new NoDataTimer(this);
			noDataThread.start();
		}else {
			incrementNoDataCount("");
		}
	}

	/**
	 * The pending flag is raised before the thread starts, so a second call while it is set only
	 * logs. DisconnectTimer receives the model's protocol.
	 */
	public void startDisconnectTimer() {
		if (!disconnectPending) {
			setDisconnectPending(true, "dccdt start");

			disconnectThread = new DisconnectTimer(this, dataModel.getProtocol());
			disconnectThread.start();
		} else {
			logToFile("Already counting down");
		}
	}


	/**
	 * Interrupts whichever timer thread is alive; a thread never created makes isAlive throw
	 * NullPointerException, which is caught, so the other thread is still checked.
	 */
	public static void stopTimers() {
		try {
			if(noDataThread.isAlive()) {
				logToFile("Interupt nodata");
				noDataThread.interrupt();
			}
		} catch (NullPointerException e) {
		}
		try {
			if(disconnectThread.isAlive()) {
				logToFile("Interupt disconnect");
				disconnectThread.interrupt();
			}
		} catch (NullPointerException e) {
		}
	}



	public static boolean isDisconnectPending() {
		return disconnectPending;
	}

	/**
	 * who names the caller in the log line.
	 */
	public static void setDisconnectPending(boolean disconnectPending, String who) {
		logToFile(who + "set ds to " + disconnectPending);

		ICarDTCMainActivity.disconnectPending = disconnectPending;
	}

	/**
	 * Logs the count it drops, e.g. "Max: 4", before zeroing it.
	 */
	public static void resetNoDataCount(String from) {
		if(noDataCount>0) {
			logToFile("Manual reset from " + from + ". Max: " + noDataCount);
			noDataCount = 0;
		}else{
			Log.d("Had no nodatas", "Had no nodatas");
		}
	}

	public static void incrementNoDataCount(String from) {
		noDataCount++;
		Log.d("Devondata", "Increase from " + from);
	}

	/**
	 * Shows and records fuel consumption for consumptionSlot. With the speed reply at 0 or below
	 * it uses the per-hour unit and the model's low, average and peak samples; above 0 it uses
	 * consumption_unit and the slot's min, average and max. Values enter statistics only when the
	 * MAF (and at standstill the speed) replies aren't -99999, moving values into slot statistics
	 * and standstill values into the sample set.
	 */
	void updateConsumption(float consumption) {

		if(dataModel.getResponse(ObdCommand.MODE01_SPEED).length() >0) {

			if (Float.parseFloat(dataModel.getResponse(ObdCommand.MODE01_SPEED))  <= 0) {
				realtimeView.getItem(dataModel.consumptionSlot).setUnit(getString(R.string.consumption_unit_per_h));
				// replace turns a locale's decimal comma into a point, e.g. "5,3" into "5.3".
				realtimeView.getItem(dataModel.consumptionSlot).setValues(
						(oneDecimal.format(consumption).replace(",", ".")), 
						(oneDecimal.format(dataModel.getLowValue()).replace(",", ".")), 
						(oneDecimal.format(dataModel.getAverageSample()).replace(",", ".")),
						(oneDecimal.format(dataModel.getPeakValue()).replace(",", ".")));
				realtimeView.updateRow(dataModel.consumptionSlot);
			}else { 
				realtimeView.getItem(dataModel.consumptionSlot).setUnit(getString(R.string.consumption_unit));
				realtimeView.getItem(dataModel.consumptionSlot).setValues(
						(oneDecimal.format(consumption).replace(",", ".")), 
						(oneDecimal.format(dataModel.getMinValue(dataModel.consumptionSlot)).replace(",", ".")), 
						(oneDecimal.format(dataModel.getAverage(dataModel.consumptionSlot)).replace(",", ".")),
						(oneDecimal.format(dataModel.getMaxValue(dataModel.consumptionSlot)).replace(",", ".")));
				realtimeView.updateRow(dataModel.consumptionSlot);
			}
		}
		try {
			if (Float.parseFloat(dataModel.getResponse(ObdCommand.MODE01_SPEED))  > 0) {
				if(Float.parseFloat((dataModel.getResponse(ObdCommand.MODE01_MAF_AIRFLOW)))!=-99999){
					dataModel.updateStatisticsAt(dataModel.consumptionSlot, consumption);
				}
	
			} else {
				if((Float.parseFloat(dataModel.getResponse(ObdCommand.MODE01_MAF_AIRFLOW)))!=-99999&&(Float.parseFloat(dataModel.getResponse(ObdCommand.MODE01_SPEED)) !=-99999)) {
					dataModel.addSample(consumption);
				}
			}
		} catch (Exception e) {
			Log.e("ICAR_DTC_MAIN", "Error  updateConsumptionDisplayInList parse float: " + dataModel.getResponse(ObdCommand.MODE01_SPEED));
		}
	}

	/**
	 * Rounds valueText1 to 4 for the PID in currentPid: characters 2 and 3 of the command are the
	 * PID in hex, e.g. "010C" gives 0x0C = 12 and dataModel.pids.get(12). Its dataIndex sets the
	 * decimals of texts 1, 2 and 4 and its mode those of text 3; dataIndex 1 turns "7.26" into
	 * "7.3". A text that isn't a number stops the work there, leaving the rest as they were.
	 */
	void formatResponse(ObdCommand currentPid) {
		int pidnum = 1;

		try {	
			pidnum = Integer.parseInt(currentPid.getCommand().substring(2, 4), 16);

			Log.d("devon format", "formatting " + dataModel.pids.get(pidnum).command+" pidNum = " + pidnum);

			this.valueFormat.setMaximumFractionDigits(dataModel.pids.get(pidnum).dataIndex);
			this.valueFormat.setMinimumFractionDigits(dataModel.pids.get(pidnum).dataIndex);		
			this.valueFormat.setGroupingUsed(false);

			this.averageFormat.setMaximumFractionDigits(dataModel.pids.get(pidnum).mode);
			this.averageFormat.setMinimumFractionDigits(dataModel.pids.get(pidnum).mode);		
			this.averageFormat.setGroupingUsed(false);

			valueText1 = valueFormat.format(Float.parseFloat(valueText1)).replace(",", ".");
			valueText2 = valueFormat.format(Float.parseFloat(valueText2)).replace(",", ".");
			valueText3 = averageFormat.format(Float.parseFloat(valueText3)).replace(",", ".");
			valueText4 = valueFormat.format(Float.parseFloat(valueText4)).replace(",", ".");


		} catch (NumberFormatException e) {
			Log.e("formatResponse excepted", "");
		}
	}

	void formatResponseAt(int index) {
		int pidnum = 1;

		try {	

			// Same as formatResponse, but the command comes from pidHexArray[index]. An index past
			// pidHexArray or dataModel.pids is caught and leaves the remaining texts unchanged.
			pidnum = Integer.parseInt(ObdCommand.fromCommand(dataModel.pidHexArray[index]).getCommand().substring(2, 4), 16);

			Log.d("devon format", "formatting " + dataModel.pids.get(pidnum).command+" pidNum = " + pidnum);

			this.valueFormat.setMaximumFractionDigits(dataModel.pids.get(pidnum).dataIndex);
			this.valueFormat.setMinimumFractionDigits(dataModel.pids.get(pidnum).dataIndex);		
			this.valueFormat.setGroupingUsed(false);
			this.averageFormat.setMaximumFractionDigits(dataModel.pids.get(pidnum).mode);
			this.averageFormat.setMinimumFractionDigits(dataModel.pids.get(pidnum).mode);		
			this.averageFormat.setGroupingUsed(false);

			valueText1 = valueFormat.format(Float.parseFloat(valueText1)).replace(",", ".");
			valueText2 = valueFormat.format(Float.parseFloat(valueText2)).replace(",", ".");
			valueText3 = averageFormat.format(Float.parseFloat(valueText3)).replace(",", ".");
			valueText4 = valueFormat.format(Float.parseFloat(valueText4)).replace(",", ".");


		} catch (NumberFormatException e) {
			Log.e("formatResponse excepted", "numberformat");
		} catch  (IndexOutOfBoundsException e){
			Log.e("formatResponse excepted", "index");
		}
	}

	/**
	 * Sends dataModel.customPid, defaulting to "0100", with no delay and waitingResponse set;
	 * CustomPidResultDialog shows the answer. A string ObdCommand maps to NO_VALUE gets a 'Not
	 * implemented' dialog kept in customDialog, so Back can close it.
	 */
	final void sendCustomPid() {
		Log.e("ICAR_DTC_MAIN", "Attempting to send custom pid message: " + dataModel.customPid);
		if (dataModel.customPid == null)
			dataModel.customPid = "0100";

		commandQueue.schedule(ObdCommand.ECHO_ON);

		final ObdCommand currentCMD = ObdCommand.fromCommand(dataModel.customPid);
		if (currentCMD != ObdCommand.NO_VALUE){
			showProgress(getString(R.string.please_wait));
			currentCMD.setDelay(0);

			dataModel.waitingResponse = true;
			commandQueue.scheduleWithCallback(currentCMD, new CustomPidResultDialog(this, currentCMD));

		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(dataModel.activity);
			builder.setMessage("Not implemented");

			builder.setTitle("Info:")
			.setPositiveButton(R.string.ok, new DismissDialogClickListener(this));

			customDialog = builder.create();
			customDialog.show();
		}

	}

	/**
	 * Opens the progress screen (dialog type 43) once; while progressShowing is set, later calls
	 * only broadcast the new text to it.
	 */
	public void showProgress(String message) {
		Log.d("devonprogress", message);
		if (progressShowing) {
			Log.d("devonprogress", "update");
			broadcastUpdate(43, message);
			progressShowing=true;
		} else {
			Log.d("devonprogress", "new");
			Intent showProgress = new Intent(dataModel.activity, GenericDialogActivity.class);
			showProgress.putExtra(TYPEOFDIALOG, 43);//Progressdialog
			showProgress.putExtra(ADDITIONALSTRINGS, new String[] {message});						

			startActivity(showProgress);
			progressShowing=true;
		}
	}

	/**
	 * Closes it through a FINISH broadcast and clears the flag, whether or not a screen was open.
	 */
	public void dismissProgress() {
		sendFinishBroadcast(43);
		progressShowing = false;
	}

	/**
	 * Fills slot with the mode text as its first value and min, average and max at one decimal; an
	 * average that formats as NaN shows NO DATA instead.
	 */
	void updateRowValues(int slot, String mode) {
		String max = null;
		String avg = null;
		String speed = null;

		try {	
			speed = "" + oneDecimal.format(dataModel.getMinValue(slot));
			avg =  "" + oneDecimal.format(dataModel.getAverage(slot));
			max =  "" + oneDecimal.format(dataModel.getMaxValue(slot));
		} catch (NumberFormatException e) {
			Log.e("ICAR_DTC_MAIN", "NumberFormatException battery");
		}

		if(avg.contains("NaN")) {
			Log.d("devon NaN", "");
			Log.d("devonbattery", "set battery as nodata");
			realtimeView.getItem(slot).setValue("NO DATA");
		}else {
			Log.d("devonbattery", "battery good");
			realtimeView.getItem(slot).setValues(mode, speed, avg, max);
		}
	}

	public void stopAndReconnect() {
		stopRealtime();
		startReconnectTimer();
	}

	public void startReconnectTimer() {
		logToFile("Reconnection timer");
		new ReconnectTimer(this).start();
	}

	/**
	 * Handles the end of a log once: logCloseHandled blocks repeats until result 1016 or 1018
	 * resets it. It restores the log list views, shows dialog type 35, returns to mode 0 and, when
	 * a reconnect is needed, drops the protocol and shows interface-only status.
	 */
	final void onLogClosed() {
		if(!dataModel.logCloseHandled) {
			dataModel.logCloseHandled = true;
			dismissProgress();
			Log.e("ICAR_DTC_MAIN", "ATLC Log close message returned ok. ");
			logInProgressLayout.setVisibility(View.GONE);
			savedLogTxt.setVisibility(View.VISIBLE);
			logScrollView.setVisibility(View.VISIBLE);
			logGetButton.setVisibility(View.VISIBLE);
			Intent logFin = new Intent(dataModel.activity, GenericDialogActivity.class);
			logFin.putExtra(TYPEOFDIALOG, 35);
			startActivityForResult(logFin, EXIT_DIALOG);

			dataModel.mode = 0;
			realtimeActive=false;
			dataModel.logActive = false;
			if(dataModel.reconnectNeeded){
				dataModel.protocol = 0;
				updateStatusDisplay(3);
			}
		}
	}

	/**
	 * Shows the battery_log_failed text as title and message with an OK button.
	 */
	public void showBatteryLogFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(dataModel.activity);

		builder.setTitle(dataModel.activity.getText(R.string.battery_log_failed));
		builder.setMessage(dataModel.activity.getText(R.string.battery_log_failed));
		builder.setPositiveButton(dataModel.activity.getText(R.string.ok), new DismissDialogClickListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a dialog with one row per freeze frame value: the title is the description of
	 * freezeDtc, and each value is rounded to a whole number and shown with its PID's unit.
	 */
	void showFreezeFrame(int position){

		final Dialog infoDialog = new Dialog(new ContextThemeWrapper(dataModel.activity, R.style.AlertDialogCustom));

		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.freeze_frame_dialog, null, false);

		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Button okButton = (Button) layout.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new DialogDismissClickListener(this, infoDialog));

		TextView titleTxt = (TextView) layout.findViewById(R.id.dtcTxt);
		titleTxt.setText((CharSequence) dataModel.getDtcDescription(dataModel.freezeDtc).get(0));//Title of the affected dtc

		LinearLayout itemHolder = (LinearLayout) layout.findViewById(R.id.itemHolderLayout);

		// Entry 0 of supportedPids is skipped, and freezeFramePids is read with the same index.
		// The 0203 entry and unparsable values get no row.
		for(int i = 1; i<dataModel.supportedPids.size(); i++) {
			ObdCommand pidCommand = ObdCommand.fromCommand(((PidInfo) dataModel.supportedPids.get(i)).command);

			if(!pidCommand.getCommand().contains("0203")){
				String formattedValue;

				try{
					formattedValue = noDecimals.format(Float.parseFloat(dataModel.getResponse(pidCommand)));
				} catch (Exception e) {
					Log.e("ICAR_DTC_MAIN", "error parsing dtcList.onclick tempMessage: " + pidCommand + " : " + dataModel.getResponse(pidCommand));
					logToFile("error parsing dtcList.onclick tempMessage: " + pidCommand + " : " + dataModel.getResponse(pidCommand));
					continue;
				}

				String pidName = (String) ((ArrayList) dataModel.freezeFramePids.get(i)).get(0);
				String pidUnit = ((PidInfo) dataModel.supportedPids.get(i)).unit;

				View rowView = factory.inflate(R.layout.freeze_frame_item, 
						(ViewGroup) findViewById(R.layout.freeze_frame_item));

				TextView name = (TextView) rowView.findViewById(R.id.parameter_name);	
				TextView value = (TextView) rowView.findViewById(R.id.parameter_value);
				TextView unit = (TextView) rowView.findViewById(R.id.parameter_unit);

				name.setText(pidName);
				value.setText(formattedValue);
				unit.setText(pidUnit);

				itemHolder.addView(rowView);
			}

		}

		infoDialog.setContentView(layout);
		infoDialog.show();
	}

	/**
	 * exiting is set before finish; onResume clears it if the activity comes back.
	 */
	final void exitApp() {	
		dataModel.reset();
		dataModel.exiting=true;
		finish();
	}

	/**
	 * Static so timers and other classes can log; CR LF becomes LF so each log4j entry ends once.
	 * With file logging off or no logger, the line goes to logcat.
	 */
	public static void logToFile(String line) {
		if(fileLoggingEnabled && fileLogger!=null) {
			line = line.replace("\r\n", "\n");
			fileLogger.info(line);
		} else {
			Log.d("NoFile", line);
		}
	}

	private void initFileLogger(Context context) {
		// fileLogger is static, so this sets up the logger once until releaseResources clears it. A
		// null from getExternalFilesDir lands in the NullPointerException branch and shows dialog
		// 47.
		if (fileLogger==null){
			try 
			{
				if(isStorageAvailable(false)) { 
					String path = getExternalFilesDir(null).getPath()+ "/icdtc/" + "icdtc.log";

					// 2097152 bytes is 2 MiB, the same as the 2*1024*1024 passed to
					// LogWriter.configure.
					if(hasFreeSpace(2097152, "creating a log file")){
						LogWriter.configure(path, "%d{dd HH:mm:ss} - %m%n", 1, 2*1024*1024);
						fileLogger = Logger.getLogger(ICarDTCMainActivity.class);
					} else {
						Intent storage = new Intent(context, GenericDialogActivity.class);
						storage.putExtra(TYPEOFDIALOG, 11);//Show min space error
						startActivity(storage);
					}
				}
			} catch (NullPointerException e) {
				Intent discon = new Intent(context, GenericDialogActivity.class);
				discon.putExtra(TYPEOFDIALOG, 47);//No storage space dialog
				startActivity(discon);
			}
		}		
	}

	/**
	 * The cooldown timer starts on any accepted press, also in mode 3 where only a toast follows;
	 * otherwise pending replies are dropped and LOG_MARK is sent. A press during cooldown gets a
	 * 'too soon' toast outside mode 3 and nothing in mode 3.
	 */
	public void placeLogMarker() {
		if(!markCooldown) {
			startMarkTimer();
			if(dataModel.mode == 3) {
				showToast(getString(R.string.log_marker_cant_place_when_paused), 0);
			}else{
				responseBuffer.clearQueue();

				commandQueue.scheduleWithCallback(ObdCommand.LOG_MARK, new IdleRunnable(this));

			} 
		}else if(markCooldown&&(dataModel.mode != 3)) {
			showToast(getString(R.string.log_marker_cant_place_so_soon), 0);
		}
	}

	/**
	 * Stores the list as a flat JSON array of name and "true"/"false" pairs, e.g. ["BAT","true"].
	 * An empty list stores null, which loadItemList reads as nothing saved. Entries must be
	 * PidOption.
	 */
	public static void saveItemList(Context context, String key, ArrayList list){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		JSONArray jArray = new JSONArray();
		for(int i = 0; i < list.size(); i++){
			jArray.put(((PidOption) list.get(i)).name);		
			jArray.put(""+((PidOption) list.get(i)).enabled);		
		}

		if(!list.isEmpty()) {
			editor.putString(key, jArray.toString());
		}else{
			editor.putString(key, null);
		}
		editor.commit();
	}

	/**
	 * Reads name/boolean pairs. When the element after a name isn't "true" or "false", the name
	 * gets false and i steps back so that element is read as the next name. Example:
	 * ["BAT","true","0C","0D","false"] gives BAT true, 0C false, 0D false. A last name with no
	 * partner is dropped, and a parse error returns what was read so far.
	 */
	public static ArrayList loadItemList(Context context, String key){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String jString = prefs.getString(key, null);

		ArrayList<PidOption> toReturn = new ArrayList<PidOption>();
		JSONArray jArray;

		try{
			if(jString != null){
				jArray = new JSONArray(jString);
				// Entries are stored as name/boolean pairs
				for (int i = 0; i < jArray.length(); i++){
					String passedString = jArray.optString(i);
					i++;
					if(i < jArray.length()){
						if(!jArray.optString(i).toLowerCase().contains("true")&&!jArray.optString(i).toLowerCase().contains("false")){
							Log.d("jsonloader", i+" was not a boolean"+jArray.optString(i).toLowerCase());							
							Log.d("jsonloader", "defaulting");							
							i--;
							toReturn.add(new PidOption(passedString, false));
						}else{
							Log.d("jsonloader", i+" is good");
							
							boolean passedBoolean = jArray.optBoolean(i);
							toReturn.add(new PidOption(passedString, passedBoolean));
						}						
					}
				}
				return toReturn;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		return toReturn;		
	}

	/**
	 * Free bytes are available blocks times block size, cast to long before multiplying: 1,000,000
	 * blocks of 4096 bytes is 4,096,000,000, which would overflow an int. Returns true when at
	 * least minSpace bytes are free; service only labels the log lines.
	 */
	public boolean hasFreeSpace(long minSpace, String service) {
		Log.d("availableSpace", "Requesting " + minSpace + " bytes " + ((minSpace/1024)/1024) + " megabytes");

		String path = getExternalFilesDir(null).getPath();			   
		StatFs stat = new StatFs(path);
		long bytesAvailable = (long)stat.getAvailableBlocks() * stat.getBlockSize();
		Log.d("availableSpace", "Blocks: " + stat.getAvailableBlocks() + " BlockSize: " + stat.getBlockSize() + " Space in megabyte: " + ((bytesAvailable/1024)/1024));
		boolean hasSpace; 
		if(minSpace > bytesAvailable) {
			Log.d("availableSpace", ""+((bytesAvailable/1024)/1024) + " megabyte is not enough for " + service);
			hasSpace = false;
		}else {
			Log.d("availableSpace", ""+((bytesAvailable/1024)/1024) + " megabyte is enough for " + service);
			hasSpace = true;
		}

		return hasSpace;
	}

	/**
	 * The dialog type extra tells which open GenericDialogActivity should close.
	 */
	public void sendFinishBroadcast(int dialogType) {
		Intent intent = new Intent("se.lorbevik.icardtc.FINISH");		
		intent.putExtra(TYPEOFDIALOG, dialogType);
		sendBroadcast(intent);

	}

	/**
	 * Sends new text for component 100 of the open dialog of dialogType.
	 */
	public void broadcastUpdate(int dialogType, String newText) {
		sendBroadcast(new Intent("se.lorbevik.icardtc.UPDATE")
		.putExtra(TYPEOFDIALOG, dialogType)
		.putExtra("se.lorbevik.icardtc.COMPONENTTOUPDATE", 100)
		.putExtra(ADDITIONALSTRINGS, new String[] {
				newText}));
	}

	/**
	 * CloudSendThread starts only while realtime runs and the cloud option isn't hidden in
	 * settings; hardReset is passed through.
	 */
	public void startRealtimeThread(final boolean hardReset) {
		if(realtimeActive&& !SettingsScreenActivity.hideCloud) {
			realtimeThread = new CloudSendThread(this, hardReset);
			realtimeThread.start();
		}
	}

	/**
	 * Maps external storage state to readable and writable: mounted is both, read-only mounted is
	 * readable only, anything else neither. readOnly true needs readable; otherwise writable is
	 * needed, and dialog 47 or 48 explains a failure.
	 */
	public boolean isStorageAvailable(boolean readOnly) {
		boolean canRW = false;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		Log.d("Storage", "R" + mExternalStorageAvailable + " W" + mExternalStorageWriteable);


		if(readOnly) {
			if(!mExternalStorageAvailable) {
				Intent storage = new Intent(dataModel.activity, GenericDialogActivity.class);
				storage.putExtra(TYPEOFDIALOG, 47);//No storage space dialog
				startActivity(storage);
			}else{
				canRW = true;
			}
		}else if(!mExternalStorageAvailable && !mExternalStorageWriteable) {
			Intent storage = new Intent(dataModel.activity, GenericDialogActivity.class);
			storage.putExtra(TYPEOFDIALOG, 47);//No storage space dialog
			startActivity(storage);
		}else if(!mExternalStorageWriteable){
			Intent storage = new Intent(dataModel.activity, GenericDialogActivity.class);
			storage.putExtra(TYPEOFDIALOG, 48);//No write space dialog
			startActivity(storage);
		}else {
			canRW = true;
		}

		return canRW;
	}

	/**
	 * Refuses with dialog type 50 when the stored latest_protocol is 0; otherwise shows progress
	 * and runs LogRepairWriter on a new thread with the file and the three saved lines. prefs must
	 * be set on entry, since it is read before being reassigned.
	 */
	public void repairLog(String savedLine, String storedDtcData, String pendingDtcData, File file) {
		logToFile("Attempting to repair a log. l00 = " + savedLine+ " l10 = " + storedDtcData+ " l01 = " + pendingDtcData+ " Faulty file: " + file.getAbsolutePath());

		if(prefs.getInt("latest_protocol", 0) == 0) {
			logToFile("Attempt failed. Protocol is 0");
			Intent repairErr = new Intent(dataModel.activity, GenericDialogActivity.class);
			repairErr.putExtra(TYPEOFDIALOG, 50);
			startActivity(repairErr);
		}else {
			showProgress(getString(R.string.log_repair_repairing_log));

			prefs = PreferenceManager.getDefaultSharedPreferences(dataModel.activity);

			new Thread(new LogRepairWriter(this, file, savedLine, storedDtcData, pendingDtcData)).start();
		}
	} 
}
