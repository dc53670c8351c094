/*
 * Drives the app end to end against a simulated car. Each test describes a Car, connects through
 * AppDriver, waits for the scan to show the VIN and opens the fault-codes page. It then checks the
 * list rows, status texts, commands the simulated interface received, dialogs, saved files, mail
 * intents and notifications. scanned() is the shared entry and reuses d when a test already
 * started and connected a driver itself. items() and texts() flatten adapter rows and view trees
 * to single strings, so one assertion can cover a whole screen.
 */
package se.lorbevik.icardtc;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import se.lorbevik.icardtc.sim.Car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Driver of the app under test, set either by scanned() or by a test that needs its own
	 * interface settings first; the driver left here is stopped after each test.
	 */
	AppDriver d;

	@After public void stop() {
		if (d != null) d.stop();
	}

	// Connected; the scan the connect button asked for has ended; the fault-codes button shows its result.
	void scanned(Car car) throws Exception {
		// A driver the test already connected is kept, so interface settings the test made before
		// connecting still hold during the scan.
		if (d == null) d = AppDriver.connected(car);
		// The VIN text is the last sign of a finished scan; this polls for up to 30 s.
		d.waitFor(() -> text(R.id.txtVin).contains(car.vin), 30000);
		d.main.findViewById(R.id.btnGotoFaultcodes).performClick();
		d.idle();
		// The fault-codes button is expected to switch the main activity to page 3, the same page
		// the erase test checks it stays on.
		assertEquals(3, ICarDTCMainActivity.currentPage);
	}

	String text(int id) {
		return ((TextView) d.main.findViewById(id)).getText().toString();
	}

	// The list's rows; a readiness test not yet complete is marked " -"
	static String items(ReadinessListAdapter a) {
		StringBuilder sb = new StringBuilder();
		// Only type-2 rows, the readiness tests, can get the dash; heading and code rows are
		// written bare, so the result ends with a newline after the last row.
		for (int i = 0; i < a.getCount(); i++) {
			ReadinessItem r = (ReadinessItem) a.getItem(i);
			sb.append(r.title).append(r.type == 2 && !r.isComplete() ? " -\n" : "\n");
		}
		return sb.toString();
	}

	static String texts(View v) {
		// Each TextView adds its text and a bar, buttons included because Button extends TextView;
		// other leaf views add nothing, and groups are walked child by child in order.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test public void faultCodesShowStoredAndPendingWithDescriptionsReadinessProtocolAndVin() throws Exception {
		// Readiness 0x076521 gives B=07 (misfire, fuel system and components supported), C=65
		// (catalyst, EVAP, oxygen sensor and its heater supported) and D=21 (catalyst and oxygen
		// sensor incomplete), the two rows marked with a dash below. PID C4 being supported sets
		// the last bit of every support bitmap below it, so the app has to keep asking.
		scanned(new Car().stored("P0301", "P0420").pending("P0171").readiness(0x076521).pid(0xC4, 1, 0));
		assertEquals(String.join("\n", "Fault codes", "Permanent fault codes", "P0301: Cylinder 1 misfire detected",
				"P0420: Catalyst system efficiency below threshold (Bank 1)", "Pending fault codes", "P0171: System too lean (Bank 1)",
				"Readiness tests", "Misfire", "Fuel system", "Components", "Catalyst -", "EVAP system", "Oxygen sensor -", "Oxygen sensor heater", ""),
				items(d.main.dtcAdapter));
		// These four requests show the app followed the continuation bit all the way to the range
		// that holds C4.
		assertTrue(d.sim.commands.containsAll(Arrays.asList("0160", "0180", "01A0", "01C0")));
		assertEquals("Faults found", text(R.id.txtDtcStatus));
		assertEquals("Protocol: CAN 11/500", text(R.id.txtProtocol));
		assertEquals("VIN: WAUZZZ8K9BA012345", text(R.id.txtVin));
		assertEquals("Readiness tests: Not complete", text(R.id.txtReadinessStatus));
	}

	@Test public void carWithoutCodesShowsNoneAndTheLitLampAfterTheProtocolSearch() throws Exception {
		// The car is put on protocol 3 and the interface on protocol 6 with automatic search off,
		// so the assertions below expect the app to send ATSP0 right after its first 0101 and then
		// try 0101 again.
		Car car = new Car().protocol(3);
		// A lit lamp without stored codes sets the top bit of the first byte in monitorStatus,
		// which should give the 'light is on' status text.
		car.mil = true;
		d = AppDriver.start(car, true);
		d.sim.auto = false;
		d.sim.protocol = 6;
		d.connect();
		scanned(car);
		// The whole command list is the failure message, to show the order actually sent.
		assertEquals(d.sim.commands.toString(), d.sim.commands.indexOf("0101") + 1, d.sim.commands.indexOf("ATSP0"));
		assertEquals("0101", d.sim.commands.get(d.sim.commands.indexOf("ATSP0") + 1));
		assertTrue(items(d.main.dtcAdapter), items(d.main.dtcAdapter).startsWith("Fault codes\nPermanent fault codes\nNo fault codes\nPending fault codes\nNo pending fault codes\nReadiness tests\n"));
		assertEquals("No faults, but the check engine light is on", text(R.id.txtDtcStatus));
		assertEquals("Protocol: ISO 9141-2", text(R.id.txtProtocol));
	}

	@Test public void tappingTheFrozenCodeShowsTheFreezeFrame() throws Exception {
		// The frame is given before the codes, so stored() keeps it rather than freezing the
		// running PID values; Car ties it to P0301, the first stored code.
		scanned(new Car().freeze(0x0C, 2450).freeze(0x05, 97).stored("P0301", "P0420"));
		((ListView) d.main.findViewById(R.id.dtcList)).performItemClick(null, 3, 3);
		d.idle();
		assertNull(ShadowDialog.getLatestDialog());
		((ListView) d.main.findViewById(R.id.dtcList)).performItemClick(null, 2, 2);
		d.idle();
		// Rows come in PID order, coolant (05) before engine speed (0C), and the dialog's OK
		// button ends the text.
		assertEquals("P0301 : Cylinder 1 misfire detected|Engine coolant temperature|97|°C|Engine speed|2450|rpm|OK|",
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test public void eraseAsksToStopTheEngineThenClearsTheCodes() throws Exception {
		// Engine running by default: PID 0C has base 820 from the Car constructor.
		Car car = new Car().protocol(2).stored("P0301");
		scanned(car);
		d.main.findViewById(R.id.btnErase).performClick();
		d.dialog(6, R.id.genericSingleButton);
		// running(false) sets PID 0C to 0, so engineOn() turns false and the next press may go on
		// to the confirmation.
		car.running(false);
		d.main.findViewById(R.id.btnErase).performClick();
		// Nothing may be erased before the confirmation is answered.
		assertFalse(d.sim.commands.contains("04"));
		d.dialog(20, R.id.genericTrueButton);
		// Car.erase clears stored and pending codes, the frame and the lamp, so the rescan after
		// erasing reads "No faults".
		d.waitFor(() -> text(R.id.txtDtcStatus).equals("No faults"), 30000);
		assertTrue(car.stored.isEmpty());
		assertEquals("Fault codes erased", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ICarDTCMainActivity.currentPage);
		assertTrue(items(d.main.dtcAdapter), items(d.main.dtcAdapter).startsWith("Fault codes\nPermanent fault codes\nNo fault codes\nPending fault codes\nNo pending fault codes\nReadiness tests\n"));
	}

	// The scan saved under the name the dialog suggests, then opened from the saved items on the log tab.
	View saveAndOpen() throws Exception {
		scanned(new Car().stored("P0301").pending("P0171"));
		d.main.findViewById(R.id.saveDtcBtn).performClick();
		d.dialog(26, R.id.genericTrueButton);
		File[] saved = d.main.dataModel.getDtcFiles();
		assertEquals(1, saved.length);
		// The confirmation text is the saved string, " : " and the file name without .txt, the
		// same name the log row shows later.
		assertEquals(d.main.getString(R.string.saved) + " : " + saved[0].getName().replace(".txt", ""),
				((TextView) d.dialog(27, 0).findViewById(R.id.genericDialogTextView)).getText().toString());
		// Tab 2 holds the log list, which fills later, hence the wait for its single row.
		d.main.tabHost.setCurrentTab(2);
		LinearLayout list = d.main.findViewById(R.id.logList);
		d.waitFor(() -> list.getChildCount() == 1, 5000);
		View row = list.getChildAt(0);
		assertEquals(saved[0].getName().replace(".txt", ""), ((TextView) row.findViewById(R.id.logListName)).getText());
		row.performClick();
		// Opening a saved report switches to page 5 and fills savedDtcAdapter instead of
		// dtcAdapter.
		assertEquals(5, ICarDTCMainActivity.currentPage);
		assertTrue(items(d.main.savedDtcAdapter), items(d.main.savedDtcAdapter).startsWith(
				"Fault codes\nPermanent fault codes\nP0301: Cylinder 1 misfire detected\nPending fault codes\nP0171: System too lean (Bank 1)\nReadiness tests\nMisfire \n"));
		return row;
	}

	@Test public void scanSavedListedOpenedAndDeleted() throws Exception {
		View row = saveAndOpen();
		row.findViewById(R.id.logDelete).performClick();
		// The delete confirmation must remove both the row and the saved file.
		d.dialog(32, R.id.genericTrueButton);
		LinearLayout list = d.main.findViewById(R.id.logList);
		d.waitFor(() -> list.getChildCount() == 0, 5000);
		assertEquals(0, d.main.dataModel.getDtcFiles().length);
	}

	@Test public void savedScanIsMailedWithCodesAndDescriptions() throws Exception {
		// mailed before any saved report has been opened: no report to read, yet the mail opens
		scanned(new Car());
		d.main.findViewById(R.id.saveSavedDtcBtn).performClick();
		d.dialog(28, R.id.genericTrueButton);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d.main).getNextStartedActivity().getAction());
		// Clearing d makes saveAndOpen start a fresh driver, whose car has codes to mail.
		d = null;
		saveAndOpen();
		d.main.findViewById(R.id.saveSavedDtcBtn).performClick();
		d.dialog(28, R.id.genericTrueButton);
		Intent chooser = shadowOf(d.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail body is the EXTRA_TEXT of the intent wrapped in the chooser; each code line
		// ends with a space before its newline.
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("P0301: Cylinder 1 misfire detected \n"));
		assertTrue(body, body.contains("P0171: System too lean (Bank 1) \n"));
		// With checkActivities(true) Robolectric fails startActivity for intents no registered
		// activity resolves, so the third attempt reaches the no-mail-client toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		d.main.findViewById(R.id.saveSavedDtcBtn).performClick();
		d.dialog(28, R.id.genericTrueButton);
		assertEquals(d.main.getString(R.string.mail_no_clients), ShadowToast.getTextOfLatestToast());
	}

	@Test public void newCodesAreNotifiedAndTheLastKnownLocationSaved() throws Exception {
		// Clearing the LocationTracker singleton makes the app build a new one that sees the
		// granted permission and the simulated GPS position.
		ReflectionHelpers.setStaticField(LocationTracker.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(57.7);
		here.setLongitude(11.97);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The simulated location becomes the GPS provider's last known location, which the scan's
		// notification step is expected to store.
		shadowOf(lm).simulateLocation(here);
		scanned(new Car().stored("P0301", "P0420"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 5000 is the notification id looked up; its title counts the two stored codes.
		assertEquals("2 fault codes found", shadowOf(nm).getNotification(5000).extras.getString("android.title"));
		// The latitude is stored as a float; the 0 default fails the check if nothing was saved,
		// and 0.001 allows for float rounding.
		assertEquals(57.7f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("gps_latest_latitude", 0), 0.001);
	}
}
