package se.lorbevik.icardtc;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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

	/** Starts the app as Android does: the splash screen, then the main screen it opens. */
	public static AppDriver start(Car car, boolean welcomeSeen) throws Exception {
		new File("/data/data/se.lorbevik.icardtc/databases").mkdirs();
		AppDriver d = new AppDriver();
		if (car != null) d.sim = ShadowObdDevice.pair(car);
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("hide_welcome_screen", welcomeSeen).commit();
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
		idle();
		Intent list = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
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
