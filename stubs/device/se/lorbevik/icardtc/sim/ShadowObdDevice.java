// Stands in for the OBD interface's Bluetooth side under Robolectric: a paired device whose RFCOMM socket streams lead to a SimulatedInterface.
package se.lorbevik.icardtc.sim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

// Tests and the launcher register it with @Config(shadows = ShadowObdDevice.class).
@Implements(BluetoothDevice.class)
public class ShadowObdDevice extends ShadowBluetoothDevice {

	// One of the two names DeviceListActivity lists
	public static final String NAME = "Infocar OBD";
	public static final String ADDRESS = "00:0D:18:3A:67:89";
	private static final Map<String, SimulatedInterface> interfaces = new HashMap<>();

	@RealObject
	private BluetoothDevice device;

	// Bluetooth on, the interface paired under NAME at ADDRESS.
	public static SimulatedInterface pair(Car car) {
		return add(car, ADDRESS, NAME, true);
	}

	// An interface at address; bonded ones join the adapter's paired devices, others are for discovery
	// (send BluetoothDevice.ACTION_FOUND with BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).
	public static SimulatedInterface add(Car car, String address, String name, boolean bonded) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
		shadowAdapter.setEnabled(true);
		BluetoothDevice d = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice shadowDevice = Shadow.extract(d);
		shadowDevice.setName(name);
		shadowDevice.setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		Set<BluetoothDevice> paired = new HashSet<>();
		if (adapter.getBondedDevices() != null) paired.addAll(adapter.getBondedDevices());
		if (bonded) paired.add(d);
		else paired.remove(d);
		shadowAdapter.setBondedDevices(paired);
		SimulatedInterface old = interfaces.put(address, new SimulatedInterface(car));
		if (old != null) old.dropLink();
		return interfaces.get(address);
	}

	// A new socket for each connection (the default shadow hands out one shared socket), linked to the interface.
	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		SimulatedInterface sim = interfaces.get(device.getAddress());
		if (sim == null) return super.createRfcommSocketToServiceRecord(uuid);
		BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create", ClassParameter.from(BluetoothDevice.class, device));
		ShadowBluetoothSocket s = Shadow.extract(socket);
		sim.attach(s.getOutputStreamSink(), s.getInputStreamFeeder(), () -> "CLOSED".equals(String.valueOf((Object) ReflectionHelpers.getField(s, "state"))));
		return socket;
	}

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return createRfcommSocketToServiceRecord(uuid);
	}
}
