package se.lorbevik.icardtc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.function.BooleanSupplier;

import se.lorbevik.icardtc.sim.Car;
import se.lorbevik.icardtc.sim.ShadowObdDevice;
import se.lorbevik.icardtc.sim.SimulatedInterface;

import static org.junit.Assert.assertTrue;

/** Test support: starts the app from its launcher activity and drives it against the simulated interface. */
public class AppDriver {
	public ICarDTCMainActivity main;
	public ActivityController<ICarDTCMainActivity> controller;
	public SimulatedInterface sim;
	private static AppDriver last;

	/** Starts the app as Android does: the splash screen, then the main screen it opens. */
	public static AppDriver start(Car car, boolean welcomeSeen) throws Exception {
		new File("/data/data/se.lorbevik.icardtc/databases").mkdirs();
		// As on a phone: the app started before is gone, the storage is mounted and has room.
		if (last != null && last.main != null && !last.main.isDestroyed()) last.stop();
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 10000, 10000, 10000);
		AppDriver d = last = new AppDriver();
		if (car != null) d.sim = ShadowObdDevice.pair(car);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("hide_welcome_screen", welcomeSeen).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.waitForDelay = false;
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(splash).getNextStartedActivity();
		}
		d.controller = Robolectric.buildActivity(ICarDTCMainActivity.class, next).setup();
		d.main = d.controller.get();
		d.idle();
		return d;
	}

	/** Starts the app with the welcome tour already seen and connects to the simulated interface. */
	public static AppDriver connected(Car car) throws Exception {
		AppDriver d = start(car, true);
		d.connect();
		return d;
	}

	/** The connect button, then the device list, whose one paired match returns at once. */
	public void connect() throws Exception {
		main.findViewById(R.id.btnConnect).performClick();
		pickDevice();
	}

	/** The device list that main opened, whose one paired match returns at once; waits for the link. */
	public void pickDevice() throws Exception {
		ShadowActivity.IntentForResult[] started = {null};
		waitFor(() -> (started[0] = Shadows.shadowOf(main).getNextStartedActivityForResult()) != null && new ComponentName(main, DeviceListActivity.class).equals(started[0].intent.getComponent()), 10000);
		Intent list = started[0].intent;
		Activity picker = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
		idle();
		Shadows.shadowOf(main).receiveResult(list, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		waitFor(() -> main.dataModel.connected, 10000);
	}

	/** Runs the main looper and lets the app's threads and the interface work, for a short while. */
	public void idle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Opens the GenericDialogActivity of this type that main started, presses button (0: none) and hands a result back. */
	public GenericDialogActivity dialog(int type, int button) throws Exception {
		Intent[] started = {null};
		waitFor(() -> {
			Intent next = Shadows.shadowOf(main).getNextStartedActivity();
			if (next != null && next.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", -1) == type) started[0] = next;
			return started[0] != null;
		}, 10000);
		Intent i = started[0];
		GenericDialogActivity g = Robolectric.buildActivity(GenericDialogActivity.class, i).setup().get();
		if (button != 0) g.findViewById(button).performClick();
		if (Shadows.shadowOf(g).getResultCode() != 0) Shadows.shadowOf(main).receiveResult(i, Shadows.shadowOf(g).getResultCode(), Shadows.shadowOf(g).getResultIntent());
		idle();
		return g;
	}

	/** Ends the main screen as Android does and drops the app's model, so that the next test starts afresh. */
	public void stop() {
		main.tabHost = main.findViewById(android.R.id.tabhost);
		controller.pause().stop().destroy();
		org.robolectric.util.ReflectionHelpers.setStaticField(DataModel.class, "instance", null);
	}

	/** Runs the main looper (advancing its clock) until the condition holds; fails after timeoutMs. */
	public void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}
}
