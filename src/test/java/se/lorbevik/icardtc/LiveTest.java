// Live data: choosing parameters, the live list, the fullscreen graph, snapshots and the custom PID, through the app's screens and the simulated interface.
package se.lorbevik.icardtc;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.lorbevik.icardtc.sim.Car;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * The app's default preferences. Tests write saved_pids here before starting the app, to
	 * choose the live rows.
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Set by connect; null when a test never got that far.
	 */
	AppDriver d;

	// Live data stopped and its last polls run before the app ends, as when the user leaves the tab.
	@After public void quit() throws Exception {
		// There is nothing to stop when no app was started or it has already ended.
		if (d == null || d.main.isDestroyed()) return;
		d.main.tabHost.setCurrentTab(0);
		long t = SystemClock.uptimeMillis();
		// Waits one second of the looper's clock, which waitFor advances in 50 ms steps, so about
		// 20 steps.
		d.waitFor(() -> SystemClock.uptimeMillis() > t + 1000, 5000);
		d.stop();
	}

	// Connected, the car scanned.
	void connect(Car car) throws Exception {
		d = AppDriver.connected(car);
		// A sent 0902 means the car scan has reached its VIN request.
		d.waitFor(() -> d.main.dataModel.isConnected() && d.sim.commands.contains("0902"), 20000);
	}

	// The live data tab, once the car is scanned.
	RealtimeListPanel live(Car car) throws Exception {
		connect(car);
		// Tab 1 is live data, and its panel is the app's static realtimeView.
		d.main.tabHost.setCurrentTab(1);
		return ICarDTCMainActivity.realtimeView;
	}

	// The texts of the PID picker's shown rows.
	List<String> pickerRows() {
		// Each row is built anew from the adapter, and rows the adapter hides are left out.
		ListView list = d.main.pidListDialog.findViewById(R.id.pidListView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.getVisibility() == View.VISIBLE) rows.add(text(row, R.id.pid_desc_txt));
		}
		return rows;
	}

	// Taps the PID picker's row with this text.
	void pick(String name) throws Exception {
		ListView list = d.main.pidListDialog.findViewById(R.id.pidListView);
		// The name must be among the rows, because the search stops only on a match.
		int i = 0;
		while (!text(list.getAdapter().getView(i, null, list), R.id.pid_desc_txt).equals(name)) i++;
		// The click goes to the description text of a freshly built view of that row.
		list.getAdapter().getView(i, null, list).findViewById(R.id.pid_desc_txt).performClick();
		d.idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static double number(View parent, int id) {
		// Throws on a value that is not a number, such as an empty field.
		return Double.parseDouble(text(parent, id));
	}

	static void tap(View v) {
		// A real touch, down and then up 50 ms later at (2, 2), goes through the view's touch
		// handling as a finger would.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
	}

	AlertDialog shownDialog() {
		// The latest dialog of any kind, cast to AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// Presses the shown dialog's positive button; the dialog hands the press on through its handler.
	void confirm() throws Exception {
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.idle();
	}

	// A tap on row 0's mini chart: its graph full screen, with some points.
	GraphPanel fullscreen() throws Exception {
		ViewGroup chart = ICarDTCMainActivity.realtimeView.detailLayouts[0].findViewById(R.id.generalGraph);
		// The chart must be added and laid out with a width before it is tapped.
		d.waitFor(() -> chart.getChildCount() > 0 && chart.getChildAt(0).getWidth() > 0, 10000);
		tap(chart);
		d.waitFor(() -> ICarDTCMainActivity.currentPage == 2, 2000);
		GraphPanel g = ICarDTCMainActivity.dataLogView;
		// The full-screen chart is attached and already has more than 5 points.
		d.waitFor(() -> g.chartView.getParent() != null && g.dataset.getSeriesAt(0).getItemCount() > 5, 5000);
		return g;
	}

	@Test public void chooseParameters() throws Exception {
		RealtimeListPanel rows = live(new Car());
		// The default selection gives five rows, and the last row's series must already have
		// points.
		d.waitFor(() -> rows.items.size() == 5 && d.main.dataModel.graphSeries.get(4).getItemCount() > 2, 10000);
		d.main.findViewById(R.id.btnParameters).performClick();
		TextView count = d.main.pidListDialog.findViewById(R.id.dialogNumTxt);
		assertEquals("5 / 5", count.getText().toString());
		assertEquals(asList("Calculated engine load", "Control module voltage", "Engine coolant temperature", "Engine speed", "Fuel tank level input",
				"Intake air temperature", "Mass air flow rate", "Throttle position", "Vehicle speed", "Battery voltage"), pickerRows());
		pick("Calculated engine load");
		// A sixth pick is refused with a toast, and the count stays the same.
		assertEquals(d.main.getString(R.string.max_selection), ShadowToast.getTextOfLatestToast());
		assertEquals("5 / 5", count.getText().toString());
		// the preset's last three unticked: engine speed, vehicle speed and battery voltage
		for (String p : new String[] {"Engine coolant temperature", "Intake air temperature", "Mass air flow rate", "Battery voltage"}) pick(p);
		assertEquals("3 / 5", count.getText().toString());
		// the old selection's replies come in while the user reads the picker
		Thread.sleep(500);
		// The selection is confirmed while replies for the old one are still arriving.
		d.main.pidListDialog.findViewById(R.id.pidListOkBtn).performClick();
		// saved_pids pairs each id with a flag: "false" for the PIDs 010c and 010d, and "true" for
		// the battery sensor BAT.
		assertEquals("[\"010c\",\"false\",\"010d\",\"false\",\"BAT\",\"true\"]", prefs.getString("saved_pids", null));

		List<String> names = asList("Engine speed", "Vehicle speed", "Battery voltage", "V");
		// The rows follow the saved order, and the battery row's unit is V.
		d.waitFor(() -> rows.items.size() == 3 && names.equals(asList(text(rows.rowLayouts[0], R.id.parameter_name), text(rows.rowLayouts[1], R.id.parameter_name),
				text(rows.rowLayouts[2], R.id.parameter_name), text(rows.rowLayouts[2], R.id.parameter_unit))), 10000);
		d.waitFor(() -> number(rows.rowLayouts[2], R.id.parameter_value) > 0, 5000);
		// With new Car(), the battery row reads 12.6 V within 0.11.
		assertEquals(12.6, number(rows.rowLayouts[2], R.id.parameter_value), 0.11);
	}

	@Test public void liveList() throws Exception {
		// Four rows in this order: engine speed, vehicle speed, the g/s row (0110) and battery.
		prefs.edit().putString("saved_pids", "[\"010c\",\"false\",\"010d\",\"false\",\"0110\",\"false\",\"BAT\",\"true\"]").commit();
		// Speed is set at 50 and the 0x10 value at 10. The battery is set at 12.6, and its min and
		// max show below as 12.4 and 12.8.
		RealtimeListPanel rows = live(new Car().pid(0x0D, 50, 0).pid(0x10, 10, 0).battery(12.6, 0.2));
		View[] head = rows.rowLayouts, detail = rows.detailLayouts;
		// Waits for more than 12 engine speed points and a battery minimum of 12.4, so every
		// statistic has seen its whole range.
		d.waitFor(() -> d.main.dataModel.graphSeries.get(0).getItemCount() > 12 && text(detail[3], R.id.parameter_value_min).equals("12.4"), 20000);
		assertEquals(asList("Engine speed", "rpm", "840", "800"), asList(text(head[0], R.id.parameter_name), text(head[0], R.id.parameter_unit),
				text(detail[0], R.id.parameter_value_max), text(detail[0], R.id.parameter_value_min)));
		// Engine speed takes 800, 820 or 840, with 820 as its average.
		assertTrue(asList(800.0, 820.0, 840.0).contains(number(head[0], R.id.parameter_value)));
		assertEquals(820, number(detail[0], R.id.parameter_value_avg), 5);
		// Speed shows whole numbers, and the g/s row shows two decimals.
		assertEquals(asList("50", "km/h", "50", "10.00", "g/s"), asList(text(head[1], R.id.parameter_value), text(head[1], R.id.parameter_unit),
				text(detail[1], R.id.parameter_value_avg), text(head[2], R.id.parameter_value), text(head[2], R.id.parameter_unit)));
		assertEquals(asList("Battery voltage", "V", "12.8"), asList(text(head[3], R.id.parameter_name), text(head[3], R.id.parameter_unit), text(detail[3], R.id.parameter_value_max)));
		assertEquals(12.6, number(head[3], R.id.parameter_value), 0.21);
		assertEquals(12.6, number(detail[3], R.id.parameter_value_avg), 0.05);

		// A header tap collapses its detail. A second tap opens it again, and the mini chart moves
		// back into it.
		head[0].performClick();
		assertEquals(View.GONE, detail[0].getVisibility());
		head[0].performClick();
		assertEquals(View.VISIBLE, detail[0].getVisibility());
		d.waitFor(() -> rows.chartHelper.charts[0].getParent() == detail[0].findViewById(R.id.generalGraph), 2000);
	}

	@Test public void fullscreenGraph() throws Exception {
		live(new Car());
		GraphPanel g = fullscreen();
		View screen = d.main.findViewById(R.id.grafScreenLayout);
		assertEquals(View.VISIBLE, screen.getVisibility());
		// The full-screen graph draws the model's own series, not a copy of it.
		assertSame(d.main.dataModel.graphSeries.get(0), g.dataset.getSeriesAt(0));
		assertTrue(g.chartView instanceof GraphicalView && g.chartView.getParent() == screen.findViewById(R.id.generalGraph));
		assertEquals(asList("Engine speed", "rpm", "840", "800"), asList(text(screen, R.id.parameter_name_fs), text(screen, R.id.parameter_unit_fs),
				text(screen, R.id.parameter_value_max_fs), text(screen, R.id.parameter_value_min_fs)));

		// A tap pauses the graph: the play button shows, and the shown series stops growing while
		// the model's series goes on.
		tap(g.chartView);
		assertTrue(g.playButton.isShown());
		int shown = g.dataset.getSeriesAt(0).getItemCount();
		d.waitFor(() -> d.main.dataModel.graphSeries.get(0).getItemCount() > shown + 3, 5000);
		assertEquals(shown, g.dataset.getSeriesAt(0).getItemCount());
		// Play hides the button, and the graph follows the model again.
		g.playButton.performClick();
		assertEquals(View.GONE, g.playButton.getVisibility());
		d.waitFor(() -> g.dataset.getSeriesAt(0).getItemCount() > shown + 3, 5000);

		screen.findViewById(R.id.menuBtn).performClick();
		// After its confirmation, the screenshot is saved as one non-empty .jpeg in
		// Pictures/Screenshots.
		screen.findViewById(R.id.screenshotBtn).performClick();
		confirm();
		File[] shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").listFiles();
		assertTrue(shots.length == 1 && shots[0].getName().endsWith(".jpeg") && shots[0].length() > 0);
	}

	@Test public void snapshot() throws Exception {
		live(new Car());
		fullscreen();
		// The export asks for a name in a text field, and "Idle run" becomes the file name.
		d.main.findViewById(R.id.exportFSSnapshotBtn).performClick();
		((EditText) shadowOf(shownDialog()).getView()).setText("Idle run");
		confirm();
		assertEquals(d.main.getString(R.string.saved) + " : Idle run", shadowOf(shownDialog()).getMessage());
		File file = new File(d.main.getExternalFilesDir(null), "dtcSnapshot/Idle run.txt");
		// The file is JSON with the engine speed values under "010C", in the same order as the
		// model's series.
		JSONArray saved = new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONArray("010C");
		// The sum, max and min are checked later against the mailed text.
		double sum = 0, max = 0, min = 1e9;
		for (int i = 0; i < saved.length(); i++) {
			assertEquals(d.main.dataModel.graphSeries.get(0).getY(i), saved.getDouble(i), 0);
			sum += saved.getDouble(i);
			max = Math.max(max, saved.getDouble(i));
			min = Math.min(min, saved.getDouble(i));
		}

		// Closes the full screen; tab 2 then lists the saved snapshot as its one entry.
		d.main.findViewById(R.id.fullscreenRealtimeCloseImage).performClick();
		d.main.tabHost.setCurrentTab(2);
		LinearLayout list = d.main.findViewById(R.id.logList);
		d.waitFor(() -> list.getChildCount() == 1, 5000);
		assertEquals("Idle run", text(list.getChildAt(0), R.id.logListName));
		list.getChildAt(0).performClick();
		View logScreen = d.main.findViewById(R.id.logScreenLayout);
		assertEquals(View.VISIBLE, logScreen.getVisibility());
		assertEquals("Idle run", text(logScreen, R.id.logNameText));
		// The opened snapshot holds as many values as were saved, and its chart is attached.
		assertEquals(saved.length(), d.main.dataModel.snapshotValues.get(0).size());
		assertNotNull(d.main.graphController.chartView.getParent());

		logScreen.findViewById(R.id.exportBtn).performClick();
		confirm();
		// The mail goes out as a chooser whose EXTRA_INTENT holds the send intent with the text.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DecimalFormat whole = new DecimalFormat("0");
		String body = ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The statistics are whole numbers: values 800, 820 and 840 would give "Max: 840 rpm",
		// "Min: 800 rpm" and "Avg: 820 rpm".
		assertTrue(body, body.contains("Engine speed\nMax: " + whole.format(max) + " rpm\nMin: " + whole.format(min) + " rpm\nAvg: " + whole.format(sum / saved.length()) + " rpm"));

		// Back to the list, then a delete confirmed in dialog 33; both the file and the row go.
		d.main.onBackPressed();
		list.getChildAt(0).findViewById(R.id.logDelete).performClick();
		d.dialog(33, R.id.genericTrueButton);
		assertFalse(file.exists());
		assertEquals(0, list.getChildCount());
	}

	// The custom PID tool, opened from the settings' debug list, reads the named PID once and shows its reply.
	private void readOnce(String name) throws Exception {
		d.main.findViewById(R.id.settingsImage).performClick();
		// Settings open for a result.
		Intent open = shadowOf(d.main).getNextStartedActivityForResult().intent;
		// Debug preferences are shown only while the screen is built, then hidden again for later
		// tests.
		SettingsScreenActivity.hideDebug = false;
		SettingsScreenActivity settings = Robolectric.buildActivity(SettingsScreenActivity.class, open).setup().get();
		SettingsScreenActivity.hideDebug = true;
		Preference list = settings.findPreference("show_pid_list");
		// The listener is called directly. The settings' result, handed back to main, opens the
		// PID picker.
		list.getOnPreferenceClickListener().onPreferenceClick(list);
		shadowOf(d.main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		pick(name);
		// Waits until a dialog other than the picker, the reply, is shown.
		d.waitFor(() -> shownDialog() != d.main.pidListDialog, 5000);
	}

	@Test public void customPid() throws Exception {
		connect(new Car());
		readOnce("Engine speed");
		// The PID read once goes out as its raw request.
		assertTrue(d.sim.commands.contains("010C"));
		assertEquals("Svar från bil:", shadowOf(shownDialog()).getTitle());
		// 820 rpm: 820 * 4 = 0x0CD0
		assertEquals("07E8 04 41 0C 0C D0", shadowOf(shownDialog()).getMessage());
	}

	// Battery voltage and consumption both chosen: the consumption row's statistics take no battery values.
	@Test public void batteryAndConsumption() throws Exception {
		prefs.edit().putString("saved_pids", "[\"010d\",\"false\",\"0110\",\"false\",\"BAT\",\"true\",\"CON\",\"true\"]").commit();
		RealtimeListPanel rows = live(new Car().pid(0x0D, 50, 0).pid(0x10, 10, 0));
		// This is the consumption row. Its maximum must stay at 6.6 while the battery row's
		// maximum reaches 12.7.
		View detail = rows.detailLayouts[3];
		d.waitFor(() -> rows.items.size() == 4 && d.main.dataModel.graphSeries.get(0).getItemCount() > 12, 20000);
		// 10 g/s at 50 km/h: 10 * 0.332 * 100 / 50 = 6.64
		assertEquals(asList("Fuel consumption", "6.6", "6.6", "12.7"), asList(text(rows.rowLayouts[3], R.id.parameter_name), text(rows.rowLayouts[3], R.id.parameter_value),
				text(detail, R.id.parameter_value_max), text(rows.detailLayouts[2], R.id.parameter_value_max)));
	}

	// The speed read once with the custom PID tool, whose raw reply is kept, then live data with consumption.
	@Test public void consumptionAfterCustomPid() throws Exception {
		prefs.edit().putString("saved_pids", "[\"0110\",\"false\",\"010d\",\"false\",\"CON\",\"true\"]").commit();
		// Only connected, with no live tab yet, so the one-off read comes first.
		connect(new Car().pid(0x0D, 50, 0).pid(0x10, 10, 0));
		readOnce("Vehicle speed");
		// The 50 km/h speed is 0x32 in the raw reply.
		assertEquals("07E8 03 41 0D 32", shadowOf(shownDialog()).getMessage());
		// Closes the reply dialog before live data opens.
		confirm();
		d.main.tabHost.setCurrentTab(1);
		// Waits for three rows, with row 2, consumption, at 6.6.
		RealtimeListPanel rows = ICarDTCMainActivity.realtimeView;
		// 10 g/s at 50 km/h: 6.6
		d.waitFor(() -> rows.items.size() == 3 && text(rows.rowLayouts[2], R.id.parameter_value).equals("6.6"), 10000);
	}

	// A selected PID numbered 128 or more is unticked by a tap; in the full list a tap on the battery row unticks the battery.
	@Test public void pickerUnticksHighPidsAndTheTappedSensor() throws Exception {
		connect(new Car());
		DataModel m = d.main.dataModel;
		PidInfo odometer = new PidInfo();
		// 0xA6 is 166, which is 128 or more; the PID is added to the model as selected.
		odometer.pid = 0xA6;
		odometer.description = "Odometer";
		odometer.selected = true;
		m.pids.add(odometer);
		m.pidNumbers = new ArrayList<>(asList(0xA6));
		// extraSensors starts as [1, 0].
		m.extraSensors = new ArrayList<>(asList(1, 0));
		d.main.findViewById(R.id.btnParameters).performClick();
		pick("Odometer");
		// The tap drops 0xA6 from pidNumbers.
		assertEquals(new ArrayList<>(), m.pidNumbers);

		// A second adapter over the full list, used only to build its last row, the battery row.
		PidListAdapter full = new PidListAdapter(d.main, R.layout.pid_list_item, m, false, true, false);
		ListView list = d.main.pidListDialog.findViewById(R.id.pidListView);
		full.getView(full.getCount() - 1, null, list).findViewById(R.id.pid_desc_txt).performClick();
		// extraSensors goes from [1, 0] to [1].
		assertEquals(asList(1), m.extraSensors);
	}
}
