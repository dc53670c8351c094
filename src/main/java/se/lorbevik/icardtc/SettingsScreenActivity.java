/*
 * Builds the settings screen from the preferences XML and hides entries that only hold stored
 * state, such as connection, logging, database and GPS values. While the static hideCloud and
 * hideDebug flags are true, it also hides the cloud and debug entries, then attaches click and
 * change listeners to the rest. On create and on every resume, it enables the autoscan and
 * PID-list entries only when the stored "connected" flag is true and "logging" is false. Dialog
 * results that arrive with request code 4 are turned into result codes for the caller, and the
 * screen then finishes.
 */
package se.lorbevik.icardtc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SettingsScreenActivity extends PreferenceActivity {

	CheckBoxPreference hideWelcomePreference;
	CheckBoxPreference autoScanPreference;
	CheckBoxPreference faultCodesPreference;

	Preference resetInterfacePreference;
	Preference debugDialogsPreference;
	Preference batteryLogPreference;
	Preference versionDialogPreference;
	Preference sendDebugPreference;
	Preference pidListPreference;

	PreferenceScreen debugCategory;
	PreferenceScreen mainScreen;
	SharedPreferences preferences;
	
	EditTextPreference cloudIdPreference;
	EditTextPreference cloudUsernamePreference;
	EditTextPreference cloudPasswordPreference;
	PreferenceCategory cloudCategory;
	
	Preference connectedPreference;
	Preference loggingPreference;
	Preference dbPreference;
	Preference dbLogPreference;
	Preference dbParamPreference;
	Preference serviceCheckingPreference;
	Preference serviceTimePreference;
	Preference savedPidsPreference;
	Preference latestProtocolPreference;	
	Preference latitudePreference;
	Preference longitudePreference;
	Preference altitudePreference;
	Preference streetPreference;

	/**
	 * Both flags are static and read once, in onCreate; changing them affects only screens built
	 * afterwards, not one already shown.
	 */
	public static boolean hideDebug=true;
	public static boolean hideCloud=true;

	ArrayList items;
	
	Context context;
	
	private ImageView closeImage;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_screen);
		addPreferencesFromResource(R.xml.preferences);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	
		Log.d("SettingsList", getListView().getChildCount()+"");
		Log.d("SettingsList", getListView().getCount()+"");

		// findPreference returns null for a key missing from R.xml.preferences, and the listener
		// setters below would then throw NullPointerException, so each key used here must exist in
		// that XML.
		mainScreen = (PreferenceScreen) findPreference("main_screen");

		// The application context is kept for building the exit-dialog intent in
		// onOptionsItemSelected.
		context=getApplicationContext();

		closeImage=(ImageView)findViewById(R.id.settingsCloseImage);
		closeImage.setOnClickListener(new SettingsFinishClickListener(this));

		items = new ArrayList();

		hideWelcomePreference = (CheckBoxPreference) findPreference("hide_welcome_screen");

		debugCategory = (PreferenceScreen) findPreference("settings_debug_category");

		autoScanPreference = (CheckBoxPreference) findPreference("autoscan_enabled");
		autoScanPreference.setOnPreferenceChangeListener(new AutoScanPreferenceChangeListener(this));
		
		cloudCategory = (PreferenceCategory) findPreference("settings_cloud_category");
		cloudIdPreference = (EditTextPreference) findPreference("settings_cloud_id");	
		cloudUsernamePreference = (EditTextPreference) findPreference("settings_cloud_username");	
		cloudPasswordPreference = (EditTextPreference) findPreference("settings_cloud_password");
		
		connectedPreference = findPreference("connected");
		loggingPreference = findPreference("logging");
		dbPreference = findPreference("db");
		dbLogPreference = findPreference("db_log");
		dbParamPreference = findPreference("db_param");
		serviceCheckingPreference = findPreference("do_service_checking");
		serviceTimePreference = findPreference("time_to_run_service_checking");	
		savedPidsPreference = findPreference("saved_pids");
		latestProtocolPreference = findPreference("latest_protocol");
		latitudePreference = findPreference("gps_latest_latitude");
		longitudePreference = findPreference("gps_latest_longitude");
		altitudePreference = findPreference("gps_latest_altitude");
		streetPreference = findPreference("gps_latest_street");
		
		// Removing these entries only takes them out of the visible list; their stored values stay
		// in shared preferences and are still read, for example "connected" and "logging" below.
		mainScreen.removePreference(connectedPreference);
		mainScreen.removePreference(loggingPreference);
		mainScreen.removePreference(dbPreference);
		mainScreen.removePreference(dbLogPreference);
		mainScreen.removePreference(dbParamPreference);
		mainScreen.removePreference(serviceCheckingPreference);
		mainScreen.removePreference(serviceTimePreference);
		mainScreen.removePreference(savedPidsPreference);
		mainScreen.removePreference(latestProtocolPreference);
		mainScreen.removePreference(latitudePreference);
		mainScreen.removePreference(longitudePreference);
		mainScreen.removePreference(altitudePreference);
		mainScreen.removePreference(streetPreference);
																				
		sendDebugPreference = findPreference("send_debugging_data");
		sendDebugPreference.setOnPreferenceClickListener(new ScanDialogPreferenceClickListener(this));

		versionDialogPreference = findPreference("show_version_dialog");
		versionDialogPreference.setOnPreferenceClickListener(new ScanInfoActivityPreferenceClickListener(this));

		faultCodesPreference = (CheckBoxPreference) findPreference("log_faultcodes");
		faultCodesPreference.setOnPreferenceClickListener(new NoOpSettingsPreferenceClickListener(this));
		
		batteryLogPreference = findPreference("battery_log");
		batteryLogPreference.setOnPreferenceClickListener(new SettingsCancelPreferenceClickListener(this));
		
		pidListPreference = findPreference("show_pid_list");
		pidListPreference.setOnPreferenceClickListener(new SettingsBackPreferenceClickListener(this));

		debugDialogsPreference = findPreference("show_debug_dialogs");
		debugDialogsPreference.setOnPreferenceClickListener(new NoOpPreferenceClickListener(this));

		resetInterfacePreference = findPreference("reset_the_interface");
		resetInterfacePreference.setOnPreferenceClickListener(new SettingsInfoDialogPreferenceClickListener(this));

		// Both hide calls come after every findPreference because they remove fields set above.
		// pidListPreference may be hidden here, yet the enable logic below still updates it.
		hideCloudPreferences(hideCloud);
		hideDebugPreferences(hideDebug);

		// Truth table: connected true and logging false enables both entries; connected true with
		// logging true, or connected false, disables both. If autoScanPreference or
		// pidListPreference is null, the catch resets both flags to false.
		try{

			if (this.preferences.getBoolean("connected", false)) {
				Log.d("robin","connected");
				if(!this.preferences.getBoolean("logging", false)) {
					Log.d("robin","not logging");
					autoScanPreference.setEnabled(true);
					pidListPreference.setEnabled(true);
					Log.d("robin","enabled");
				}
				else{
					Log.d("robin","logging");
					autoScanPreference.setEnabled(false);
					pidListPreference.setEnabled(false);
					Log.d("robin","disabled");
				}
			}
			else {
				Log.d("robin","not connected");
				autoScanPreference.setEnabled(false);
				pidListPreference.setEnabled(false);
				Log.d("robin","disabled");
			}
		}catch (NullPointerException npe) {
			Log.d("Robin", "null");
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("logging", false);
			editor.putBoolean("connected", false);
			editor.commit();
		}

	}//end onCreate
	
	/**
	 * Repeats the onCreate enable check, because the connected or logging flags can change while
	 * another activity is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppStatusHandler.markResumed();
		Log.d("robin","onResume checks");
		try{
			if (this.preferences.getBoolean("connected", false)) {
				Log.d("robin","connected");
				if(!this.preferences.getBoolean("logging", false)) {
					Log.d("robin","not logging");
					autoScanPreference.setEnabled(true);
					pidListPreference.setEnabled(true);
					Log.d("robin","enabled");
				}
				else{
					Log.d("robin","logging");
					autoScanPreference.setEnabled(false);
					pidListPreference.setEnabled(false);
					Log.d("robin","disabled");
				}
			}
			else {
				Log.d("robin","not connected");
				autoScanPreference.setEnabled(false);
				pidListPreference.setEnabled(false);
				Log.d("robin","disabled");
			}
		}catch (NullPointerException npe) {
			Log.d("Robin", "null");
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("logging", false);
			editor.putBoolean("connected", false);
			editor.commit();
		}
	  }
	 
	  @Override
	  public void onPause() {
	    super.onPause();
	    AppStatusHandler.markPaused();
	   
	  }
	

	/**
	 * Only request code 4 is acted on; the result code picks the action, and every handled case
	 * sets a result for the caller and finishes this screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("settings onActivityResult", resultCode+"");
		switch (requestCode) {
		case 4:
			Log.d("dialogActivity Result", resultCode+"");
			switch(resultCode) {
			// 1024 toggles autoscan. The stored value is written as the opposite of the current
			// check state, then the checkbox is flipped to match. For example, a checked box
			// stores false and becomes unchecked. The caller then gets result 2206 with the new
			// state and confirm 'y'.
			case 1024:				

				//Enable disable scanning
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("autoscan_enabled", !autoScanPreference.isChecked());
				editor.commit();
				autoScanPreference.setChecked(!autoScanPreference.isChecked() ? true : false) ;
				
				Intent result = new Intent();
				result.putExtra("autoScanStatusToChangeTo", autoScanPreference.isChecked());
				result.putExtra("confirm", 'y');
				setResult(2206,result);
				finish();
				break;
			// 1025 returns result 2052 with an empty Intent.
			case 1025:
				setResult(2052,new Intent());
				finish();
				break;
			// 1026 reads the dialog's answer string. An empty answer is replaced by
			// ObdUtils.getFormattedDate(), so the caller gets a registryPlate value either way,
			// with result 2097.
			case  1026:
				String regPlate=intent.getStringExtra("se.lorbevik.icardtc.ANSWERSTRING");
				
				Intent plateResult = new Intent();
				if(regPlate.toString().equals(""))
					plateResult.putExtra("registryPlate",ObdUtils.getFormattedDate());
				else
					plateResult.putExtra("registryPlate",regPlate);
				setResult(2097,plateResult);
				finish();
				break;
				
			// 1001 returns result 2209 with an empty Intent.
			case 1001:
				setResult(2209,new Intent());
				finish();
				break;

			default:
				break;
			}
		default:
			break;
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu, menu);
	    // The settings item is disabled because this activity is already the settings screen.
	    MenuItem settingsItem = menu.findItem(R.id.menu_settings);
	    settingsItem.setEnabled(false);
	    return true;
	}

	// Action bar button listeners
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch (item.getItemId()) {
		case R.id.menu_settings: {//Nothing yet
			break;
		}
		// Exit opens the generic dialog with type 0 under request code 4, and onActivityResult
		// handles its answer.
		case R.id.menu_exit: {
			Intent dialogIntent= new Intent(context,GenericDialogActivity.class);
			dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG",0);
			startActivityForResult(dialogIntent,4); 
		}
		default: {
			retval = super.onOptionsItemSelected(item);
			break;
		}
		}
		return retval;
	 }

	
	/**
	 * When hideDebug is false, the debug sub-screen and these entries stay visible and keep the
	 * listeners set in onCreate.
	 */
	private void hideDebugPreferences(boolean hideDebug) {
		if (hideDebug) {
			mainScreen.removePreference(debugCategory);
			mainScreen.removePreference(pidListPreference);
			mainScreen.removePreference(batteryLogPreference);
			mainScreen.removePreference(debugDialogsPreference);
			mainScreen.removePreference(resetInterfacePreference);
			mainScreen.removePreference(faultCodesPreference);
		}
	}
	
	
	/**
	 * The cloud category and its three text entries are removed together so no empty category
	 * header remains.
	 */
	private void hideCloudPreferences(boolean hideCloud) {
		if (hideCloud) {
			Log.d("yolo","hide");
			mainScreen.removePreference(cloudIdPreference);
			mainScreen.removePreference(cloudUsernamePreference);
			mainScreen.removePreference(cloudPasswordPreference);
			mainScreen.removePreference(cloudCategory);
		}
	}
}
