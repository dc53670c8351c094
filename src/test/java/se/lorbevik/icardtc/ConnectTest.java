/*
 * Drives the app against the simulated interface under Robolectric, through its screens and the
 * device list. It checks both what reached the interface, recorded in sim.commands, and what the
 * main screen shows. Each test keeps its AppDriver in d, so end stops the app and drops the model
 * before the next test starts. The helpers advance the main looper while they wait for ATSER or
 * 0902 to be sent.
 */
package se.lorbevik.icardtc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import se.lorbevik.icardtc.sim.Car;
import se.lorbevik.icardtc.sim.ShadowObdDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	/**
	 * Null until a test starts the app; end then has nothing to stop.
	 */
	AppDriver d;

	@After public void end() {
		if (d != null) d.stop();
	}

	private static String text(AppDriver d, int id) {
		return ((TextView) d.main.findViewById(id)).getText().toString();
	}

	// The link is up, the interface's status (ATSC) has been read and the main screen says so.
	private static void assertConnected(AppDriver d) throws Exception {
		// Waits for ATSER among the sent commands. The version shown is the simulator's with a
		// leading "v".
		d.waitFor(() -> d.sim.commands.contains("ATSER"), 10000);
		assertEquals("v" + d.sim.version, ICarDTCMainActivity.interfaceVersion);
		assertEquals(d.main.getString(R.string.connected_to_interface), text(d, R.id.txtConnected));
		assertEquals(View.VISIBLE, d.main.findViewById(R.id.status_interface).getVisibility());
	}

	// After the status check the car is read, through to its VIN, and the screen no longer says the interface alone answers.
	private static void assertCarRead(AppDriver d) throws Exception {
		// The limit is longer than in assertConnected because the car scan follows the status
		// check.
		d.waitFor(() -> d.sim.commands.contains("0902") && !text(d, R.id.txtConnected).equals(d.main.getString(R.string.connected_to_interface)), 20000);
	}

	@Test public void splashGivesWayToMainScreenWithTourOnFirstStart() throws Exception {
		// The same run is done with the tour unseen, then seen. The flipper moves from child 0 to
		// child 1 after five seconds of looper time, and the welcome tour starts only when it is
		// unseen.
		for (boolean seen : new boolean[] {false, true}) {
			d = AppDriver.start(null, seen);
			assertEquals(0, d.main.mainFlipper.getDisplayedChild());
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			assertEquals(1, d.main.mainFlipper.getDisplayedChild());
			Intent tour = shadowOf(d.main).getNextStartedActivity();
			assertEquals(seen ? null : WelcomeDialogActivity.class.getName(), tour == null ? null : tour.getComponent().getClassName());
		}
	}

	@Test public void connectAsksToEnableBluetoothThenPicksThePairedInterface() throws Exception {
		d = AppDriver.start(new Car(), true);
		// With Bluetooth off, the first click asks to enable it. The refusal ends in dialog 18,
		// with the button usable again.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		d.main.findViewById(R.id.btnConnect).performClick();
		shadowOf(d.main).receiveResult(shadowOf(d.main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Waits for dialog 18 and presses no button.
		d.dialog(18, 0);
		assertTrue(d.main.findViewById(R.id.btnConnect).isEnabled());
		d.main.findViewById(R.id.btnConnect).performClick();
		ShadowActivity.IntentForResult enable = shadowOf(d.main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		// Enabled before the OK result, as the system does before it answers the request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(d.main).receiveResult(enable.intent, Activity.RESULT_OK, null);
		d.pickDevice();
		assertConnected(d);
		assertCarRead(d);
	}

	@Test public void deviceListShowsPinHintAndListsFoundInterface() throws Exception {
		d = AppDriver.start(null, true);
		// The interface is added unpaired (false), so the list has to find it by a scan.
		d.sim = ShadowObdDevice.add(new Car(), ShadowObdDevice.ADDRESS, ShadowObdDevice.NAME, false);
		d.main.findViewById(R.id.btnConnect).performClick();
		Intent list = shadowOf(d.main).getNextStartedActivityForResult().intent;
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
		// Opening the list starts dialog 46.
		assertEquals(46, shadowOf(picker).getNextStartedActivity().getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 0));
		picker.findViewById(R.id.button_scan).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ShadowObdDevice.ADDRESS);
		// The broadcast the system sends when discovery finds a device.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		d.idle();
		ListView newDevices = picker.findViewById(R.id.new_devices);
		assertEquals(1, newDevices.getCount());
		newDevices.performItemClick(newDevices.getAdapter().getView(0, null, newDevices), 0, 0);
		// A tap on the found device ends the list with its result, which is handed to main as
		// Android would hand it.
		assertTrue(picker.isFinishing());
		shadowOf(d.main).receiveResult(list, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertConnected(d);
	}

	@Test public void droppedLinkIsShownAndReconnected() throws Exception {
		d = AppDriver.connected(new Car().protocol(3));
		// Waits until the car's protocol 3 has been read, so the link drops in the middle of a
		// working session.
		d.waitFor(() -> d.main.dataModel.protocol == 3, 10000);
		d.sim.dropLink();
		d.waitFor(() -> !d.main.dataModel.connected, 5000);
		assertEquals(d.main.getString(R.string.status_no_connection), text(d, R.id.txtConnected));
		assertEquals(View.VISIBLE, d.main.findViewById(R.id.status_discon).getVisibility());
		// The disconnect countdown (5 s on this protocol) reconnects through the device list.
		d.sim.commands.clear();
		// The commands were cleared, so ATSER and 0902 must come from the reconnect. The
		// countdown's reconnect opens the device list again, and pickDevice answers it.
		d.pickDevice();
		assertConnected(d);
		assertCarRead(d);
	}

	@Test public void silentInterfaceIsShownAndItsStatusReadAgain() throws Exception {
		d = AppDriver.start(new Car(), true);
		d.sim.silent = true;
		d.connect();
		// The status check goes unanswered: it is resent every few seconds, and "unable to connect" (dialog 7) shows after minutes.
		int shown = 0;
		// Runs up to 400 s of looper time in 1 s steps. The dialog type of each started activity
		// is read, and the loop stops at 7. The sleep lets the app's threads run.
		for (int s = 0; s < 400 && shown != 7; s++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(20);
			Intent i = shadowOf(d.main).getNextStartedActivity();
			if (i != null) shown = i.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 0);
		}
		assertEquals(7, shown);
		// Once the replies are back, the next resent status check succeeds.
		d.sim.silent = false;
		assertConnected(d);
	}

	@Test public void exitClosesProtocolAndEndsApp() throws Exception {
		d = AppDriver.connected(new Car());
		// A nonzero protocol means the car scan has found it.
		d.waitFor(() -> d.main.dataModel.protocol != 0, 10000);
		shadowOf(d.main).clickMenuItem(R.id.menu_exit);
		// Dialog 0 is the exit confirmation, answered with its true button.
		d.dialog(0, R.id.genericTrueButton);
		d.waitFor(() -> d.main.isFinishing(), 10000);
		// ATPC has to reach the interface before the app ends.
		assertTrue(d.sim.commands.contains("ATPC"));
	}

	// A paired device that gives no name is passed over, and a tap on the "none paired" row leaves the list open.
	@Test public void namelessPairedDeviceLeavesTheNonePairedRow() throws Exception {
		d = AppDriver.start(null, true);
		// A paired device with a null name.
		ShadowObdDevice.add(new Car(), "11:22:33:44:55:66", null, true);
		d.main.findViewById(R.id.btnConnect).performClick();
		Intent list = shadowOf(d.main).getNextStartedActivityForResult().intent;
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
		ListView paired = picker.findViewById(R.id.paired_devices);
		// The single row is the "none paired" row.
		assertEquals(1, paired.getCount());
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		assertFalse(picker.isFinishing());
	}

	// Without Bluetooth the main screen says so, and resumes and closes without a crash.
	@Test public void noBluetoothAdapterShowsItsDialog() throws Exception {
		// Set before the start, so the activity finds no adapter; it opens dialog 1.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		d = AppDriver.start(null, true);
		assertEquals(1, shadowOf(d.main).getNextStartedActivity().getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 0));
		// Pausing and then resuming must not fail without an adapter.
		d.controller.pause().resume();
	}

	// The progress dialog the user left takes the updates sent meanwhile, and closes when the work is done.
	@Test public void progressDialogLeftAndReturnedToStillUpdatesAndCloses() throws Exception {
		d = AppDriver.start(new Car(), true);
		d.main.showProgress("Connecting");
		// The progress screen started by showProgress, then stopped as if the user had left it.
		ActivityController<GenericDialogActivity> progress = Robolectric.buildActivity(GenericDialogActivity.class, shadowOf(d.main).getNextStartedActivity()).setup();
		progress.pause().stop();
		// Sent while the screen is stopped.
		d.main.showProgress("Reading codes");
		d.idle();
		// Back in front, the screen shows the latest text.
		progress.restart().start().resume();
		assertEquals("Reading codes", progress.get().messageView.getText().toString());
		d.main.dismissProgress();
		d.idle();
		assertTrue(progress.get().isFinishing());
	}

	// An interface left with linefeeds off (ATL0) answers the status check in one carriage-return line.
	@Test public void interfaceWithoutLinefeedsIsConnected() throws Exception {
		d = AppDriver.start(new Car(), true);
		// Set before connecting, so the very first status check already gets carriage-return-only
		// replies.
		d.sim.answer("ATL0");
		d.connect();
		assertConnected(d);
		assertCarRead(d);
	}
}
