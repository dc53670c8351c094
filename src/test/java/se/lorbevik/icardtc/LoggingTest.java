// Logging on the interface through the app's screens: start, mark, stop, fetch, saved items, graphs, summary, e-mail, delete, battery log.
package se.lorbevik.icardtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.lorbevik.icardtc.sim.Car;
import se.lorbevik.icardtc.sim.SimulatedInterface;

/**
 * Every test here drives the main activity through the driver d. The driver runs either against a
 * simulated interface on a simulated car or with no connection and saved files placed on disk.
 * Tests then check what the interface was sent, the views and the files written.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
	/**
	 * Set by startLog, savedItems or a test itself; it stays null in the simplifier test, which
	 * starts no app.
	 */
	AppDriver d;

	@After
	public void stop() {
		// The null check lets the teardown run after a test that never created a driver.
		if (d != null) d.stop();
		// This flag is static on the activity, so without this reset a value left by one test
		// would carry into the next test in the same JVM.
		ICarDTCMainActivity.logRetryPending = false;
	}

	// Runs the GenericDialogActivity of the given type that main started, lets act press its buttons, hands its result back.
	GenericDialogActivity dialog(int type, Consumer<GenericDialogActivity> act) throws Exception {
		// Stays null until a started activity of the wanted dialog type is found.
		IntentForResult r = null;
		// Polls up to 200 times, each time advancing the main looper by 50 ms and sleeping 10 ms
		// for background threads. Each poll takes the next request off the queue, so requests of
		// other types are passed over and dropped.
		for (int i = 0; i < 200 && r == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
			IntentForResult n = shadowOf(d.main).getNextStartedActivityForResult();
			// An intent without the type extra reads as -1 and so never matches a real type.
			if (n != null && n.intent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", -1) == type) r = n;
		}
		assertNotNull("dialog " + type, r);
		// Built from main's own intent so the dialog sees the extras main put in; setup runs it
		// through create, start and resume.
		GenericDialogActivity g = Robolectric.buildActivity(GenericDialogActivity.class, r.intent).setup().get();
		act.accept(g);
		// Returns the dialog's result code and intent to main as its activity result, and then
		// idles so main acts on it before the caller goes on.
		shadowOf(d.main).receiveResult(r.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		d.idle();
		return g;
	}

	GenericDialogActivity yes(int type) throws Exception {
		// Confirms a dialog by pressing its true button; startLog uses it for type 45, and other
		// tests for 34, 35, 22 and 31.
		return dialog(type, g -> g.findViewById(R.id.genericTrueButton).performClick());
	}

	// Connected and scanned; the log button, the guide, a name and the PID list start a log.
	void startLog(Car car, String name) throws Exception {
		d = AppDriver.connected(car);
		d.sim.tick = 100;
		// The scan counts as done once the app has sent 0902 to the interface; the log button is
		// only pressed after that.
		d.waitFor(() -> d.sim.commands.contains("0902"), 30000);
		// Tab 2 holds the log button and the saved-items list.
		d.main.tabHost.setCurrentTab(2);
		d.main.logButton.performClick();
		// Types 45 and 25 are the guide and the name input; the name is typed before the true
		// button is pressed.
		yes(45);
		dialog(25, g -> {
			((EditText) g.findViewById(R.id.genericDialogTextInput)).setText(name);
			g.findViewById(R.id.genericTrueButton).performClick();
		});
		// The PID list is a dialog on main itself, not a started activity, so it is awaited
		// through its field rather than through dialog().
		d.waitFor(() -> d.main.pidListDialog != null && d.main.pidListDialog.isShowing(), 10000);
		d.main.pidListDialog.findViewById(R.id.pidListOkBtn).performClick();
		// Returns only when the model is in mode 1 and the interface has logged more than 20
		// lines, so callers find data already flowing.
		d.waitFor(() -> d.main.dataModel.mode == 1 && d.sim.log.size() > 20, 20000);
	}

	static void touch(View v, int action) {
		// A single event at 0,0 with down and event times of 0; the mark button is driven by these
		// raw down and up events rather than by performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	File logFile(String name) {
		// A fetched log is expected at logdata/<name>.txt under the app's external files
		// directory; a second fetch under the same name is looked for as "Trip(2)".
		return new File(d.main.getExternalFilesDir(null), "logdata/" + name + ".txt");
	}

	@Test
	public void aLogStartsOnTheInterfaceAndShowsLiveWithItsMarkersAndPauses() throws Exception {
		startLog(new Car(), "Trip");
		// The start sequence carries the name and the chosen PIDs as one comma list, then ATLS9
		// and ATP1.
		assertTrue(d.sim.commands.containsAll(Arrays.asList("ATLS0Trip", "ATLS21", "ATLS30C,0D,10,05,0F", "ATLS9", "ATP1")));
		assertTrue(d.sim.logging);
		assertEquals(View.VISIBLE, d.main.logInProgressLayout.getVisibility());
		assertEquals(d.main.getString(R.string.log_stop_log), d.main.logButton.getText().toString());
		// The live panel is a static field, read here once so the marker series is taken from this
		// panel.
		GraphPanel live = ICarDTCMainActivity.dataLogView;
		d.waitFor(() -> d.main.dataModel.graphSeries.get(0).getItemCount() > 3, 10000);

		// Two marks 100 ms apart: the second is refused with a toast, so ATLM goes out once. The
		// accepted mark then shows as three points in greenMarkSeries, and the interface log gains
		// an L11 line.
		for (int i = 0; i < 2; i++) {
			touch(d.main.logMarkButton, MotionEvent.ACTION_DOWN);
			touch(d.main.logMarkButton, MotionEvent.ACTION_UP);
			Thread.sleep(100);
		}
		assertEquals(d.main.getString(R.string.log_marker_cant_place_so_soon), ShadowToast.getTextOfLatestToast());
		d.waitFor(() -> ReflectionHelpers.<XYSeries>getField(live, "greenMarkSeries").getItemCount() == 3, 5000);
		assertEquals(1, d.sim.commands.stream().filter("ATLM"::equals).count());
		assertTrue(d.sim.log.stream().anyMatch(l -> l.startsWith("L11")));

		// Stopping the engine moves the model to mode 3 and shows the pause icon; restarting it
		// returns the model to mode 1 and hides the icon.
		d.sim.car.running(false);
		d.waitFor(() -> d.main.dataModel.mode == 3 && d.main.logPauseIcon.getVisibility() == View.VISIBLE, 5000);
		d.sim.car.running(true);
		d.waitFor(() -> d.main.dataModel.mode == 1 && d.main.logPauseIcon.getVisibility() == View.GONE, 5000);
	}

	@Test
	public void aStoppedLogIsFetchedIntoALogFileAndACancelledFetchLeavesNone() throws Exception {
		startLog(new Car(), "Trip");
		// Pressing the log button while logging asks for a stop (34); once the interface stops
		// logging, 35 confirms the fetch.
		d.main.logButton.performClick();
		yes(34);
		d.waitFor(() -> !d.sim.logging, 5000);
		yes(35);
		// Both conditions are needed: the file can exist while a retry is still pending.
		d.waitFor(() -> !ICarDTCMainActivity.logRetryPending && logFile("Trip").exists(), 20000);
		assertFalse(ICarDTCMainActivity.logProgressDialog.isShowing());
		List<String> lines = Files.readAllLines(logFile("Trip").toPath());
		// The fourth line starts with L81 and the interface's serial. Every line the interface
		// logged must be in the file, with the third-last line starting L99.
		assertTrue(lines.get(3).startsWith("L81 " + d.sim.serial));
		assertTrue(lines.containsAll(d.sim.log) && lines.get(lines.size() - 3).startsWith("L99"));
		assertEquals(View.VISIBLE, d.main.logGetButton.getVisibility());

		// The second fetch of the same name goes to Trip(2) because Trip already exists. It is
		// cancelled through the progress dialog once that file appears, with the simulated rate
		// set to 200.
		d.sim.rate = 200;
		d.main.logGetButton.performClick();
		yes(35);
		d.waitFor(() -> logFile("Trip(2)").exists(), 20000);
		ICarDTCMainActivity.logProgressDialog.cancel();
		// Confirming dialog 22 sends ATLGx, and after idling the partial Trip(2) file must be
		// gone.
		yes(22);
		d.waitFor(() -> d.sim.commands.contains("ATLGx"), 5000);
		d.idle();
		assertFalse(logFile("Trip(2)").exists());
	}

	// A log as the interface sends it for ATLGF: recorded by an interface of its own on the car, with a marker and a pause.
	static String recorded(Car car, String name, String pids, int ms) throws Exception {
		// A separate interface not attached to the app: commands are answered directly, so the log
		// is made without the app's screens.
		SimulatedInterface sim = new SimulatedInterface(car);
		sim.tick = 20;
		// Starts a log with the name, the battery and the given PIDs. The sleeps place a marker
		// after ms, a pause of ms with the engine off, and ms more once the engine runs again.
		// With ms at 0 this gives the shortest log.
		for (String c : new String[] {"ATLS0" + name, "ATLS1BAT", "ATLS21", "ATLS3" + pids, "ATLS9"}) sim.answer(c);
		Thread.sleep(ms);
		sim.answer("ATLM");
		car.running(false);
		Thread.sleep(ms);
		car.running(true);
		Thread.sleep(ms);
		// ATLC ends the recording; the ATLGF answer is the whole log text, which is returned as
		// the file content.
		sim.answer("ATLC");
		return sim.answer("ATLGF");
	}

	// The app, not connected, with these files (path, text; oldest first) saved, on its saved-items list.
	void savedItems(String... files) throws Exception {
		d = AppDriver.start(null, true);
		// Arguments come in path and text pairs, so an odd count throws on files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(d.main.getExternalFilesDir(null), files[i]);
			// Creates folders such as dtcSave and dtcSnapshot that may not exist yet.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), files[i + 1].getBytes());
			// i runs 0, 2, 4, 6, so the files are stamped 0, 2, 4 and 6 seconds after the base
			// time, each later argument newer than the one before.
			f.setLastModified(1700000000000L + i * 1000L);
		}
		d.main.tabHost.setCurrentTab(2);
		// The list fills asynchronously after the tab switch, so the helper waits for a first row.
		d.waitFor(() -> rows().getChildCount() > 0, 10000);
	}

	LinearLayout rows() {
		// Each child of this layout is one saved-item row, holding name, size and delete views.
		return d.main.findViewById(R.id.logList);
	}

	String rowText(int row, int id) {
		return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
	}

	LogGraph openLog(int row) throws Exception {
		// Clicking a row starts loading it into the graph controller. The chart view and dataReady
		// are set later, so the wait covers the load.
		rows().getChildAt(row).performClick();
		LogGraph g = d.main.graphController;
		d.waitFor(() -> g.chartView != null && g.dataReady, 10000);
		return g;
	}

	@Test
	public void savedItemsAreListedNewestFirstWithTheLogsSizes() throws Exception {
		String small = recorded(new Car(), "Short", "0C", 0);
		savedItems("logdata/Short_trip.txt", small, "dtcSave/Home.txt", "[]", "logdata/Long.txt", recorded(new Car(), "Long", "0C", 300), "dtcSnapshot/Snap.txt", "{}");
		assertEquals(4, rows().getChildCount());
		// Newest first follows from the stamps: Snap (6 s), Long (4 s), Home (2 s), then Short.
		// The underscore in Short_trip shows as a space.
		assertEquals(Arrays.asList("Snap", "Long", "Home", "Short trip"), Arrays.asList(rowText(0, R.id.logListName), rowText(1, R.id.logListName), rowText(2, R.id.logListName), rowText(3, R.id.logListName)));
		// Sizes use integer division: a file of 2345 bytes would show "2 Kb". Short, recorded with
		// no waits, is shown in bytes, and a snapshot shows no size.
		assertEquals(logFile("Long").length() / 1000 + " Kb", rowText(1, R.id.logListSize));
		assertEquals(small.length() + " b", rowText(3, R.id.logListSize));
		assertEquals("", rowText(0, R.id.logListSize));
	}

	@Test
	public void aLogOpensAsAGraphWithItsSeriesTimesMarkersZoomPanAndToggles() throws Exception {
		savedItems("logdata/Trip.txt", recorded(new Car().stored("P0301").pending("P0420"), "Trip", "0C,0D,05,0F", 100));
		LogGraph g = openLog(0);
		DataModel m = d.main.dataModel;
		// Requested PIDs are listed with the 01 prefix in their order, and the battery comes last.
		// The battery series must have as many points as the first series, each above 12.
		assertEquals(Arrays.asList("010C", "010D", "0105", "010F", "BAT"), m.snapshotPids);
		int n = m.snapshotValues.get(0).size();
		assertTrue(n > 5 && m.snapshotValues.get(4).size() == n && m.snapshotValues.get(4).get(0) > 12);
		// X labels are hh:mm:ss, starting at 00:00:00 for x 0.
		assertEquals("00:00:00", g.renderer.mXTextLabels.get(0.0));
		assertTrue(g.renderer.mXTextLabels.values().stream().allMatch(t -> t.matches("\\d\\d:\\d\\d:\\d\\d")));
		LogEntry e = m.dataStore.logData;
		assertEquals(1, e.userMarks.size());
		assertEquals(1, e.pauseMarks.size());
		assertEquals(Arrays.asList("P0301"), e.storedDtcs);
		assertEquals(Arrays.asList("P0420"), e.pendingDtcs);
		assertEquals(2 + 3, g.dataset.getSeriesAt(5).getItemCount());

		// Zoom-in must narrow the visible span. The drag from x 300 to 200 must then move the
		// minimum up, and the view is laid out to 400 by 300 first so the touch points fall inside
		// it.
		double span = g.renderer.getXAxisMax() - g.renderer.getXAxisMin();
		d.main.findViewById(R.id.zoomInBtn).performClick();
		assertTrue(g.renderer.getXAxisMax() - g.renderer.getXAxisMin() < span);
		double min = g.renderer.getXAxisMin();
		g.chartView.layout(0, 0, 400, 300);
		g.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		g.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		g.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 100, 0));
		assertTrue(g.renderer.getXAxisMin() > min);
		d.waitFor(() -> g.valueText.getText().length() > 0, 5000);

		ToggleButton[] t = new ToggleButton[5];
		// The five toggles are found by resource name ToggleButton01 to ToggleButton05.
		for (int i = 0; i < 5; i++) t[i] = g.hostLayout.findViewById(d.main.getResources().getIdentifier("ToggleButton0" + (i + 1), "id", d.main.getPackageName()));
		// Turning off toggles 2 to 5 leaves only the first on. Clicking that last one is refused:
		// it stays checked and a toast says all cannot be deselected.
		for (int i = 1; i < 5; i++) t[i].performClick();
		assertFalse(g.seriesChecked[1] || g.seriesChecked[4]);
		t[0].performClick();
		assertTrue(g.seriesChecked[0] && t[0].isChecked());
		assertEquals(d.main.getString(R.string.cannot_deselect_all_parameters), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLogMissingItsHeaderLinesIsRepairedWhenOpened() throws Exception {
		// Removes every L00 and L10 line, each up to its CR LF, so the log lacks both header
		// lines.
		String log = recorded(new Car(), "Trip", "0C", 100).replaceAll("L00 [^\r]*\r\n|L10 [^\r]*\r\n", "");
		// The repair takes the protocol from the latest_protocol preference, so the restored L10
		// line reads "L10 6 " plus its checksum over those 6 characters.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("latest_protocol", 6).commit();
		savedItems("logdata/Trip.txt", log);
		rows().getChildAt(0).performClick();
		// The repaired copy is named from the log name, a space and the repair extension string.
		File repaired = logFile("Trip " + d.main.getString(R.string.log_repair_file_extension));
		d.waitFor(() -> repaired.length() > 0, 10000);
		// Opening the damaged log also starts dialog type 49.
		assertEquals(49, shadowOf(d.main).getNextStartedActivity().getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 0));
		List<String> lines = Files.readAllLines(repaired.toPath());
		// The restored lines sit at the fifth and sixth places in the repaired file.
		assertTrue(lines.get(4).startsWith("L00 ") && lines.get(5).equals("L10 6 " + ObdUtils.computeChecksumHex("L10 6 ", 6)));
	}

	@Test
	public void theLogSummaryShowsDriveTimeValuesAndCodes() throws Exception {
		savedItems("logdata/Trip.txt", recorded(new Car().stored("P0301").pending("P0420"), "Trip", "0C", 100));
		int total = (int) openLog(0).dataModel.dataStore.logData.totalSeconds;
		d.main.findViewById(R.id.infoBtn).performClick();
		String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The summary starts with the name and the drive time as 00:mm:ss. For example, 75 seconds
		// gives "00:01:15|".
		assertTrue(text, text.startsWith("Trip|" + d.main.getString(R.string.drive_time) + ": " + String.format("00:%02d:%02d|", total / 60, total % 60)));
		// Battery and engine speed each show Max, Min and Avg with units, every value separated by
		// "|" as joined by texts().
		assertTrue(text, text.matches("(?s).*Battery voltage\\|Max\\|12.70\\|V\\|Min\\|12.50\\|V\\|Avg\\|12.[56]\\d\\|V\\|Engine speed\\|Max\\|840\\|rpm\\|Min\\|800\\|rpm\\|Avg\\|8[0-4]\\d\\|rpm.*"));
		// The fault code count is 2, one stored and one pending, and both codes appear.
		assertTrue(text, text.contains(d.main.getString(R.string.fault_codes) + ": 2|") && text.contains("P0301") && text.contains("P0420"));
	}

	static String texts(View v) {
		// Any TextView, buttons included, adds its text and a "|" and is not searched further.
		// Other plain views add nothing, and groups add their children's texts depth first.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		if (!(v instanceof ViewGroup)) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void aLogIsMailedWithItsFileAndDeleted() throws Exception {
		savedItems("logdata/Trip.txt", recorded(new Car(), "Trip", "0C", 50));
		openLog(0);
		d.main.findViewById(R.id.exportBtn).performClick();
		// The export choice is confirmed in an alert. The started chooser carries the mail intent,
		// whose stream is the log file's URI.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.idle();
		Intent chooser = shadowOf(d.main).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(logFile("Trip")), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// Leaves the graph, and switching tabs away and back reloads the list before the delete.
		d.main.onBackPressed();
		d.main.tabHost.setCurrentTab(0);
		d.main.tabHost.setCurrentTab(2);
		d.waitFor(() -> rows().getChildCount() == 1, 10000);
		rows().getChildAt(0).findViewById(R.id.logDelete).performClick();
		// Dialog 31 confirms the delete; afterwards both the file and its row are gone.
		yes(31);
		assertFalse(logFile("Trip").exists());
		assertEquals(0, rows().getChildCount());
	}

	@Test
	public void aBatteryLogCountsDownMeasuresAndIsFetchedAsAVoltageGraph() throws Exception {
		d = AppDriver.connected(new Car());
		d.sim.tick = 100;
		d.waitFor(() -> d.sim.commands.contains("0902"), 30000);
		d.idle();
		shadowOf(d.main).clickMenuItem(R.id.menu_settings);
		IntentForResult settings = shadowOf(d.main).getNextStartedActivityForResult();
		// Main receives result code 2208 from settings, and the alert then confirms the battery
		// log, which moves the model to mode 6.
		shadowOf(d.main).receiveResult(settings.intent, 2208, null);
		d.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.waitFor(() -> d.main.dataModel.mode == 6, 5000);
		assertTrue(d.main.reconnectSequence.progressDialog.isShowing());
		// The countdown shows in the reconnect progress dialog, whose message must contain " 8 ".
		assertTrue(shadowOf(d.main.reconnectSequence.progressDialog).getMessage().toString().contains(" 8 "));
		// Done when the fetch's progress dialog has closed and one saved row exists; by then ATLB0
		// must have been sent and the countdown dialog closed.
		d.waitFor(() -> ICarDTCMainActivity.logProgressDialog != null && !ICarDTCMainActivity.logProgressDialog.isShowing() && rows().getChildCount() == 1, 20000);
		assertTrue(d.sim.commands.contains("ATLB0"));
		assertFalse(d.main.reconnectSequence.progressDialog.isShowing());
		LogGraph g = openLog(0);
		assertEquals(Arrays.asList("BAT"), d.main.dataModel.snapshotPids);
		// A battery-only log is drawn with its Y axis topped at 17.
		assertEquals(17, g.renderer.getYAxisMax(0), 0);
	}

	// A log whose header lists CON beside speed and MAF: the summary's consumption average is that of its consumption points.
	@Test
	public void aConsumptionLogSummaryAveragesItsConsumptionPoints() throws Exception {
		SimulatedInterface sim = new SimulatedInterface(new Car().pid(0x0D, 50, 0));
		sim.tick = 20;
		// The header lists CON beside speed and MAF. CON is placed last in snapshotPids, and its
		// last value must exceed 2.
		for (String c : new String[] {"ATLS0Trip", "ATLS1CON", "ATLS20", "ATLS30C,0D,10", "ATLS9"}) sim.answer(c);
		Thread.sleep(300);
		sim.answer("ATLC");
		savedItems("logdata/Trip.txt", sim.answer("ATLGF"));
		DataModel m = openLog(0).dataModel;
		assertEquals(Arrays.asList("010C", "010D", "0110", "CON"), m.snapshotPids);
		List<Float> con = m.snapshotValues.get(3);
		assertTrue(con.size() > 5 && con.get(con.size() - 1) > 2);
		d.main.findViewById(R.id.infoBtn).performClick();
		String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Captures the first Avg value after the fuel consumption label's Max in the joined
		// summary text.
		java.util.regex.Matcher avg = java.util.regex.Pattern.compile(d.main.getString(R.string.fuel_consumption) + "\\|Max\\|.*?Avg\\|([0-9.]+)\\|").matcher(text);
		assertTrue(text, avg.find());
		// The shown average must match the mean of the CON points to within 0.01.
		assertEquals(con.stream().mapToDouble(v -> v).average().getAsDouble(), Double.parseDouble(avg.group(1)), 0.01);
	}

	// A CAN log in which one fault code read got no answer: the short L03 line is passed over and the codes still show.
	@Test
	public void aLogWithAShortCodeLineOpensWithItsCodes() throws Exception {
		String none = "L03 NO DATA";
		String log = recorded(new Car().stored("P0301").pending("P0420"), "Trip", "0C", 50);
		// "$1" keeps the first L03 line, and the NO DATA line is inserted right after it with a
		// checksum over its full length.
		savedItems("logdata/Trip.txt", log.replaceFirst("(L03 [^\r]*\r\n)", "$1" + none + ObdUtils.computeChecksumHex(none, none.length()) + "\r\n"));
		// Opening must skip the short line and still read one stored and one pending code.
		LogEntry e = openLog(0).dataModel.dataStore.logData;
		assertEquals(Arrays.asList("P0301"), e.storedDtcs);
		assertEquals(Arrays.asList("P0420"), e.pendingDtcs);
	}

	// A cold morning's log with consumption and fewer than five series: its mail and its vertical fit.
	@Test
	public void aColdLogWithConsumptionIsMailedAndFitted() throws Exception {
		// The simulated car's PID 0F is set from -10, and the mail body must list the intake air
		// temperature maximum as -9.
		SimulatedInterface sim = new SimulatedInterface(new Car().pid(0x0F, -10, 1));
		sim.tick = 20;
		for (String c : new String[] {"ATLS0Cold", "ATLS1CON", "ATLS21", "ATLS30D,10,0F", "ATLS9"}) sim.answer(c);
		Thread.sleep(200);
		sim.answer("ATLC");
		savedItems("logdata/Cold.txt", sim.answer("ATLGF"));
		LogGraph g = openLog(0);
		d.main.findViewById(R.id.exportBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.idle();
		Intent mail = shadowOf(d.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Intake air temperature\nMax: -9 "));
		// the idle lines: max, min, then the mean of the idle readings
		java.util.regex.Matcher idle = java.util.regex.Pattern.compile("\\(idle\\)\nl/h\n([0-9.]+)\nl/h\n([0-9.]+)\nl/h\n([0-9.]+)\n").matcher(body);
		assertTrue(body, idle.find());
		// For the idle values, the maximum exceeds 1, the minimum is 0, and the mean lies above 0
		// and below the maximum.
		assertTrue(body, Double.parseDouble(idle.group(1)) > 1 && Double.parseDouble(idle.group(2)) == 0);
		assertTrue(body, Double.parseDouble(idle.group(3)) > 0 && Double.parseDouble(idle.group(3)) < Double.parseDouble(idle.group(1)));

		// four series: each fit sets the scales past the last one from series 0
		d.main.findViewById(R.id.zoomFitVerticalBtn).performClick();
		d.main.findViewById(R.id.zoomFitBtn).performClick();
		assertEquals(d.main.dataModel.snapshotValues.get(0).size(), g.renderer.getXAxisMax(4), 0);
	}

	// A log's series are reduced one after another by one simplifier: a flat stretch keeps only its ends every time.
	@Test
	public void aSimplifierReducesEverySeriesItIsGiven() {
		// One simplifier and its points serve 200 calls in turn; each call gets ten fresh points
		// at x 0 to 9 with y left at its default.
		PolylineSimplifier ps = new PolylineSimplifier();
		for (int n = 0; n < 200; n++) {
			java.util.ArrayList<Point> flat = new java.util.ArrayList<>();
			for (int x = 0; x < 10; x++) {
				Point p = new Point(ps);
				p.x = x;
				flat.add(p);
			}
			// A flat line reduced with 2 must keep its two ends on every call, not only the first.
			assertEquals("call " + n, 2, ReduceTask.reduce(ps, flat, 2).size());
		}
	}

	// The interface's reply to a marker comes in one read with a streamed line before and after it.
	@Test
	public void aMarkerWhoseReplyArrivesBetweenStreamedLinesIsShown() throws Exception {
		startLog(new Car(), "Trip");
		GraphPanel live = ICarDTCMainActivity.dataLogView;
		d.waitFor(() -> d.main.dataModel.graphSeries.get(0).getItemCount() > 3, 10000);
		// While silent, the interface withholds its reply, so the mark's answer can be delivered
		// by hand.
		d.sim.silent = true;
		touch(d.main.logMarkButton, MotionEvent.ACTION_DOWN);
		touch(d.main.logMarkButton, MotionEvent.ACTION_UP);
		d.waitFor(() -> d.sim.commands.contains("ATLM"), 5000);
		d.sim.silent = false;
		// One write carries a streamed 0C reply, the ATLM answer and another 0C reply; the mark
		// must still appear as three points.
		d.sim.send("07E8 04 41 0C 0C D0\r\n" + d.sim.answer("ATLM") + "07E8 04 41 0C 0C D0\r\n");
		d.waitFor(() -> ReflectionHelpers.<XYSeries>getField(live, "greenMarkSeries").getItemCount() == 3, 5000);
	}

	// A log of three PIDs and the battery: the battery's ATRV line and its value come in separate reads.
	@Test
	public void aLoggedBatteryValueSplitFromItsHeaderIsShown() throws Exception {
		// Saved PIDs are pairs of a PID and a flag; BAT with true makes the start send ATLS1BAT
		// beside the three PIDs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("saved_pids", "[\"010c\",\"false\",\"010d\",\"false\",\"0105\",\"false\",\"BAT\",\"true\"]").commit();
		startLog(new Car(), "Trip");
		assertTrue(d.sim.commands.containsAll(Arrays.asList("ATLS1BAT", "ATLS30C,0D,05")));
		// The interface's own streaming stops, so that these two reads stand alone.
		d.sim.answer("ATP0");
		Thread.sleep(300);
		// The ATRV line and its value are written 300 ms apart so the app gets them in separate
		// reads.
		d.sim.send("ATRV\r\n");
		Thread.sleep(300);
		d.sim.send("11.8V\r\n");
		// Series 3 is the battery, the fourth saved entry, and its latest point must become 11.8.
		XYSeries battery = d.main.dataModel.graphSeries.get(3);
		d.waitFor(() -> battery.getItemCount() > 0 && battery.getY(battery.getItemCount() - 1) == 11.8f, 5000);
	}
}
