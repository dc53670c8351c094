package se.lorbevik.icardtc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lorbevik.icardtc.sim.Car;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Test public void connect() throws Exception {
		AppDriver d = AppDriver.connected(new Car());
		d.waitFor(() -> d.sim.commands.contains("ATSC"), 5000);
		d.waitFor(() -> d.sim.commands.contains("0100"), 20000);
		System.out.println("CMDS " + d.sim.commands);
	}
}
