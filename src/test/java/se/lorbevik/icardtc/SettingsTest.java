// Settings, dialog results, welcome tour, debug log, crash reports and the background service, through the app's screens.
package se.lorbevik.icardtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import se.lorbevik.icardtc.services.CommunicationService;
import se.lorbevik.icardtc.sim.Car;
import se.lorbevik.icardtc.sim.ShadowObdDevice;
import se.lorbevik.icardtc.sim.SimulatedInterface;

/**
 * Each test runs on Robolectric with ShadowObdDevice installed as a shadow, and builds its own app
 * state through AppDriver or Robolectric's activity and service controllers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowObdDevice.class)
public class SettingsTest {
	/**
	 * Extra key under which the dialog type reaches GenericDialogActivity; reads use 0 as default,
	 * so a missing type never matches an expected one.
	 */
	static final String TYPE = "se.lorbevik.icardtc.TYPEOFDIALOG";
	final Context app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	AppDriver d;
	ICarDTCMainActivity main;
	SimulatedInterface sim;
	/**
	 * The debug log under the app's external files dir; the mail test expects it as the first
	 * attachment and the crash test polls it for ACRA's output.
	 */
	final File logFile = new File(app.getExternalFilesDir(null), "icdtc/icdtc.log");

	@After
	public void tearDown() {
		if (d != null) d.stop();
	}

	// The app from its launcher, past the splash screen's timer.
	void startMain(Car car, boolean welcomeSeen) throws Exception {
		// main and sim are copied out so tests reach them without going through d.
		d = AppDriver.start(car, welcomeSeen);
		main = d.main;
		sim = d.sim;
		idle(5000);
	}

	// Main connected to the simulated interface, its start-up talk done.
	void connect() throws Exception {
		startMain(new Car(), true);
		d.connect();
		// 0902 is the SAE J1979 VIN request, the point at which the start-up talk is taken as
		// done; the extra second lets the app handle the reply.
		await(() -> sim.commands.contains("0902"));
		idle(1000);
	}

	static void idle(long ms) {
		// The main looper is paused under Robolectric: this moves its clock forward and runs every
		// task due by then, while idle(0) runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void await(BooleanSupplier cond) throws InterruptedException {
		// One 20 s limit for every condition a test waits on.
		d.waitFor(cond, 20000);
	}

	// The next activity of that class started for a result.
	static IntentForResult started(Activity a, Class<?> cls) {
		IntentForResult r;
		// The queue is drained as it is searched, so intents of other classes ahead of the match
		// are lost to later calls.
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (r.intent.getComponent().getClassName().equals(cls.getName())) return r;
		}
		fail("no " + cls.getSimpleName() + " started");
		return null;
	}

	static List<Intent> startedIntents(Activity a) {
		List<Intent> l = new ArrayList<>();
		// Also used just to empty main's queue of started activities, so older intents don't mix
		// with the next check.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) l.add(i);
		return l;
	}

	// Runs the dialog that caller started for a result, lets act work on it, and hands its result back to caller.
	static void answer(Activity caller, IntentForResult r, Consumer<GenericDialogActivity> act) {
		// The dialog is built from the very intent the caller started, so it sees the same type
		// and extras.
		GenericDialogActivity a = Robolectric.buildActivity(GenericDialogActivity.class, r.intent).setup().get();
		idle(0);
		act.accept(a);
		idle(0);
		// act must have closed the dialog; otherwise there is no result to hand back.
		assertTrue(a.isFinishing());
		// Delivered through the caller's onActivityResult with the original request intent, as the
		// system would.
		shadowOf(caller).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idle(0);
	}

	static List<String> shownKeys(ListView list) {
		List<String> keys = new ArrayList<>();
		ListAdapter ad = list.getAdapter();
		// Every row, category rows included, is a Preference, so hidden categories can be checked
		// by key too.
		for (int i = 0; i < ad.getCount(); i++) keys.add(((android.preference.Preference) ad.getItem(i)).getKey());
		return keys;
	}

	// A tap on the settings row of the preference with that key.
	static void clickPreference(ListView list, String key) {
		List<String> keys = shownKeys(list);
		assertTrue(key + " shown", keys.contains(key));
		int pos = keys.indexOf(key);
		// getView gives the click a real row view, as a tap on the list would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle(0);
	}

	SettingsScreenActivity openSettings(IntentForResult r) {
		// Settings is expected to be started with request code 3.
		assertEquals(3, r.requestCode);
		SettingsScreenActivity s = Robolectric.buildActivity(SettingsScreenActivity.class, r.intent).setup().get();
		idle(0);
		return s;
	}

	@Test
	public void settingsOpenFromMenuAndButtonsWithTheUserPreferences() throws Exception {
		startMain(null, true);
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		SettingsScreenActivity s = openSettings(started(main, SettingsScreenActivity.class));
		List<String> keys = shownKeys(s.getListView());
		assertTrue(keys.containsAll(java.util.Arrays.asList("hide_welcome_screen", "autoscan_enabled", "notification_enabled", "notification_vibration", "send_debugging_data", "show_version_dialog")));
		for (String hidden : new String[] {"settings_cloud_category", "settings_cloud_id", "settings_debug_category", "connected", "db", "saved_pids", "do_service_checking"}) {
			assertFalse(hidden, keys.contains(hidden));
		}
		// not connected: autoscan cannot be changed
		assertFalse(s.autoScanPreference.isEnabled());
		// The default is true, so this passes only when the app has actually stored connected as
		// false.
		assertFalse(prefs.getBoolean("connected", true));

		main.findViewById(R.id.settingsImage).performClick();
		openSettings(started(main, SettingsScreenActivity.class));
		main.findViewById(R.id.settingsImage2).performClick();
		openSettings(started(main, SettingsScreenActivity.class));
	}

	// Opens settings from the menu, taps the rows (a sub-screen's rows in its own list), lets the user answer the
	// dialog and, if settings closes, hands its result to main.
	SettingsScreenActivity settingsDialog(int type, Consumer<GenericDialogActivity> act, String... keys) {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		IntentForResult open = started(main, SettingsScreenActivity.class);
		SettingsScreenActivity s = openSettings(open);
		ListView list = s.getListView();
		for (String key : keys) {
			clickPreference(list, key);
			// A PreferenceScreen opens as its own dialog, so the next key is looked up in that
			// dialog's list.
			if (s.findPreference(key) instanceof PreferenceScreen) list = ((PreferenceScreen) s.findPreference(key)).getDialog().findViewById(android.R.id.list);
		}
		IntentForResult dialog = started(s, GenericDialogActivity.class);
		// Dialogs from settings are expected under request code 4, and the type extra tells them
		// apart.
		assertEquals(4, dialog.requestCode);
		assertEquals(type, dialog.intent.getIntExtra(TYPE, 0));
		answer(s, dialog, act);
		// Settings still open means the answer changed nothing that needs main.
		if (!s.isFinishing()) return s;
		// Clears main's queue so later started() calls see only what follows, then hands settings'
		// result to main, which acts on it.
		startedIntents(main);
		shadowOf(main).receiveResult(open.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		idle(0);
		return s;
	}

	@Test
	public void autoscanIsSwitchedOnTheConnectedInterfaceAfterConfirming() throws Exception {
		connect();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		SettingsScreenActivity s = openSettings(started(main, SettingsScreenActivity.class));
		// Enabled only because connect() left the interface connected.
		assertTrue(s.autoScanPreference.isEnabled());
		assertFalse(s.autoScanPreference.isChecked());

		// "no" leaves it as it is
		assertFalse(settingsDialog(39, d -> d.falseButton.performClick(), "autoscan_enabled").isFinishing());
		assertFalse(prefs.getBoolean("autoscan_enabled", false));
		for (boolean on : new boolean[] {true, false}) {
			// Cleared each round so the wait below sees this round's ATAS command, not the last
			// one.
			sim.commands.clear();
			s = settingsDialog(39, d -> {
				assertEquals(d.getString(on ? R.string.settings_autoscan_dialog_message_if_on : R.string.settings_autoscan_dialog_message_if_off), d.messageView.getText().toString());
				d.trueButton.performClick();
			}, "autoscan_enabled");
			assertTrue(s.isFinishing());
			// 2206 is the result code settings returns after the autoscan change is confirmed;
			// main then sends ATAS1 or ATAS0 accordingly.
			assertEquals(2206, shadowOf(s).getResultCode());
			assertEquals(on, prefs.getBoolean("autoscan_enabled", !on));
			await(() -> sim.commands.contains(on ? "ATAS1" : "ATAS0"));
		}

		// not while logging
		main.dataModel.mode = 1;
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		s = openSettings(started(main, SettingsScreenActivity.class));
		assertFalse(s.autoScanPreference.isEnabled());
		main.dataModel.mode = 0;
	}

	@Test
	public void resetTheInterfaceAfterConfirming() throws Exception {
		connect();
		// The debug category is hidden by default; the finally puts it back so later tests see the
		// usual screen.
		SettingsScreenActivity.hideDebug = false;
		try {
			sim.commands.clear();
			assertFalse(settingsDialog(40, d -> d.falseButton.performClick(), "settings_debug_category", "reset_the_interface").isFinishing());
			assertEquals(2052, shadowOf(settingsDialog(40, d -> d.trueButton.performClick(), "settings_debug_category", "reset_the_interface")).getResultCode());
		} finally {
			SettingsScreenActivity.hideDebug = true;
		}
		await(() -> sim.commands.contains("ATWS"));
		// Exactly one ATWS: the "no" answer must not have sent one, and the "yes" answer only one.
		assertEquals(1, sim.commands.stream().filter("ATWS"::equals).count());
	}

	@Test
	public void versionShowsTheInterfaceStatus() throws Exception {
		connect();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		SettingsScreenActivity s = openSettings(started(main, SettingsScreenActivity.class));
		clickPreference(s.getListView(), "show_version_dialog");
		// The version dialog is started without a result, so it is read from the plain started
		// queue.
		Intent shown = shadowOf(s).getNextStartedActivity();
		assertEquals(42, shown.getIntExtra(TYPE, 0));
		GenericDialogActivity d = Robolectric.buildActivity(GenericDialogActivity.class, shown).setup().get();
		String text = d.messageView.getText().toString();
		// The text must include the interface name and version on its own line and end with its
		// build.
		assertTrue(text, text.contains(": " + sim.name + " v" + sim.version + "\n"));
		assertTrue(text, text.endsWith(": " + sim.built));
		d.singleButton.performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void sendDebugDataMailsTheDebugLog() throws Exception {
		startMain(null, true);
		assertTrue(logFile.exists());
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
		// Mobile stays disconnected in both rounds, so Wi-Fi alone decides whether the device is
		// online.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
		for (boolean online : new boolean[] {true, false}) {
			if (!online) shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
			SettingsScreenActivity s = settingsDialog(41, d -> {
				d.inputText.setText("abc123");
				d.trueButton.performClick();
			}, "send_debugging_data");
			assertEquals(2097, shadowOf(s).getResultCode());
			List<Intent> shown = startedIntents(main);
			Intent chooser = shown.stream().filter(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).findFirst().get();
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
			// The typed text appears in the mail in upper case.
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ABC123"));
			ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			assertEquals(Uri.fromFile(logFile), files.get(0));
			boolean offlineDialog = shown.stream().anyMatch(i -> i.getIntExtra(TYPE, 0) == 17);
			// The type-17 dialog must appear only in the offline round.
			assertEquals(!online, offlineDialog);
		}
	}

	NetworkInfo network(int type, String name, NetworkInfo.State state) {
		NetworkInfo n = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		// Sets the type name by reflection so getTypeName() returns it, as newInstance takes no
		// name.
		ReflectionHelpers.setField(n, "mTypeName", name);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, n);
		return n;
	}

	@Test
	public void welcomeTourPagesAndNeverShowKeepsItHidden() throws Exception {
		startMain(null, false);
		IntentForResult r = started(main, WelcomeDialogActivity.class);
		WelcomeDialogActivity w = Robolectric.buildActivity(WelcomeDialogActivity.class, r.intent).setup().get();
		TextView number = w.pageNumberText;
		int pages = w.flipper.getChildCount();
		assertEquals("1/" + pages, number.getText().toString());
		// A right-to-left drag moves forward one page and the reverse moves back, with the page
		// number kept in step with the flipper.
		swipe(w.findViewById(R.id.welcome_main_layout), 300, 100);
		assertEquals("2/" + pages, number.getText().toString());
		assertEquals(1, w.flipper.getDisplayedChild());
		swipe(w.findViewById(R.id.welcome_main_layout), 100, 300);
		assertEquals("1/" + pages, number.getText().toString());
		// From page 1, pages-1 taps on the right button reach the last page, where the close
		// button shows.
		for (int i = 1; i < pages; i++) tap(w.rightButton);
		assertEquals(pages + "/" + pages, number.getText().toString());
		assertEquals(View.VISIBLE, w.closeButton.getVisibility());
		tap(w.leftButton);
		assertEquals((pages - 1) + "/" + pages, number.getText().toString());
		w.neverShowCheckBox.performClick();
		w.closeButton.performClick();
		assertTrue(w.isFinishing());
		assertTrue(prefs.getBoolean("hide_welcome_screen", false));

		// A second launch with the stored flag must not start the welcome tour.
		startMain(null, prefs.getBoolean("hide_welcome_screen", false));
		assertFalse(startedIntents(main).stream().anyMatch(i -> i.getComponent().getClassName().equals(WelcomeDialogActivity.class.getName())));
	}

	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Three events along one line at y 100 within 40 ms: down, a move at the midpoint and up.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at one spot, read as a tap rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void debugLogAndCrashReportsGoToTheLogFile() throws Exception {
		startMain(null, true);
		ICarDTCMainActivity.logToFile("settings test line");
		String log = new String(Files.readAllBytes(logFile.toPath()));
		assertTrue(log.contains(" + Starting new log file + "));
		assertTrue(log.contains("settings test line"));

		// the application starting as in a new process: ACRA is set up with the app's sender
		ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
		((AppStatusHandler) app).onCreate();
		// The uncaught exception goes to the default handler on its own thread; the report reaches
		// the log later, so the check polls, taking a read error as not yet.
		Thread crashing = new Thread(() -> { throw new IllegalStateException("settings test crash"); });
		crashing.start();
		crashing.join();
		await(() -> {
			try {
				return new String(Files.readAllBytes(logFile.toPath())).contains("ACRA STACK TRACE: java.lang.IllegalStateException: settings test crash");
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@Test
	public void backgroundServiceSetsItsAlarmOnlyWhileServiceCheckingIsSet() throws Exception {
		// Starting the application is expected to have started CommunicationService already; its
		// intent is reused for both runs below.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CommunicationService.class.getName(), start.getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// time_to_run_service_checking stays true from here on, so only do_service_checking
		// changes between the two runs.
		prefs.edit().putBoolean("do_service_checking", false).putBoolean("time_to_run_service_checking", true).commit();
		runService(start);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		prefs.edit().putBoolean("do_service_checking", true).commit();
		runService(start);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm's PendingIntent must start the same service again.
		Intent again = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CommunicationService.class.getName(), again.getComponent().getClassName());
	}

	// Starts the service with the intent and waits until its worker thread has handled it.
	static void runService(Intent start) {
		// startCommand passes flags 0 and start id 1; the service's private worker looper is then
		// run dry so the intent is handled before destroy.
		ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class, start).create().startCommand(0, 1);
		shadowOf(ReflectionHelpers.<HandlerThread>getField(service.get(), "workerThread").getLooper()).idle();
		service.destroy();
	}

	@Test
	public void interfaceResetScreenConfirmsTheReset() throws Exception {
		InterfaceResetActivity reset = Robolectric.buildActivity(InterfaceResetActivity.class).setup().get();
		reset.findViewById(R.id.resetConfirmBtn).performClick();
		// 2052 is the same result code that confirming a reset from settings returns.
		assertEquals(2052, shadowOf(reset).getResultCode());
		assertEquals("yes", shadowOf(reset).getResultIntent().getStringExtra("doAReset"));
		assertTrue(reset.isFinishing());
	}

	@Test
	public void serviceCheckThreadRunsWhileTheServiceChecks() throws Exception {
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		prefs.edit().putBoolean("do_service_checking", true).putBoolean("time_to_run_service_checking", true).commit();
		// The static thread is read before and after, so a leftover from another test cannot pass
		// as new.
		Thread before = ReflectionHelpers.getStaticField(CommunicationService.class, "serviceThread");
		runService(start);
		Thread check = ReflectionHelpers.getStaticField(CommunicationService.class, "serviceThread");
		assertNotNull(check);
		assertNotSame(before, check);
		// it ends with the service
		check.join(5000);
		assertFalse(check.isAlive());
	}
}
