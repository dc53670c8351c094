// Stands in for the car behind the OBD interface: its fault codes, PID values, freeze frame, VIN, battery and protocol, as a test describes them.
package se.lorbevik.icardtc.sim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Car {

	// ELM protocol number: 1-5 J1850/ISO/KWP, 6/8 CAN 11-bit, 7/9 CAN 29-bit
	public int protocol = 6;
	public String vin = "WAUZZZ8K9BA012345";
	public double battery = 12.6, batteryVariation = 0.1;
	// Bytes B, C and D of PID 01 (readiness tests: supported and incomplete bits)
	public int readiness = 0x076500;
	// The check engine light lit without a stored code (as a permanent fault does); stored codes light it too
	public boolean mil;
	public final List<String> stored = new ArrayList<>(), pending = new ArrayList<>();
	// Freeze frame of the first stored code: PID -> value in the PID's unit
	public final Map<Integer, Double> freeze = new TreeMap<>();
	// PID -> {base, variation, reads}; each read gives base + variation * WAVE[reads % 4]
	private final Map<Integer, double[]> pids = new TreeMap<>();
	private int batteryReads;
	private static final int[] WAVE = {0, 1, 0, -1};

	public Car() {
		pid(0x04, 24, 3).pid(0x05, 88, 1).pid(0x0C, 820, 20).pid(0x0D, 0, 0).pid(0x0F, 24, 0).pid(0x10, 3.6, 0.2)
				.pid(0x11, 14, 1).pid(0x1C, 6, 0).pid(0x2F, 62, 0).pid(0x42, 14.1, 0.05).pid(0x51, 1, 0);
	}

	public Car protocol(int p) { protocol = p; return this; }
	public Car readiness(int bcd) { readiness = bcd; return this; }
	public Car battery(double volts, double variation) { battery = volts; batteryVariation = variation; return this; }
	public Car running(boolean on) { return pid(0x0C, on ? 820 : 0, on ? 20 : 0); }

	// The first stored code freezes the current base values of PIDs 03-11 unless a frame was given.
	public synchronized Car stored(String... codes) {
		if (stored.isEmpty() && freeze.isEmpty() && codes.length > 0) {
			for (Map.Entry<Integer, double[]> e : pids.entrySet()) {
				if (e.getKey() > 2 && e.getKey() < 0x12) freeze.put(e.getKey(), e.getValue()[0]);
			}
		}
		stored.addAll(Arrays.asList(codes));
		return this;
	}

	public synchronized Car pending(String... codes) { pending.addAll(Arrays.asList(codes)); return this; }
	public synchronized Car pid(int pid, double base, double variation) { pids.put(pid, new double[] {base, variation, 0}); return this; }
	public synchronized Car freeze(int pid, double value) { freeze.put(pid, value); return this; }

	// Mode 04: codes and freeze frame go, the non-continuous readiness tests become incomplete.
	public synchronized void erase() {
		stored.clear();
		pending.clear();
		freeze.clear();
		mil = false;
		readiness = readiness & 0xFFFF00 | readiness >> 8 & 0xFF;
	}

	public synchronized double value(int pid) { double[] p = pids.get(pid); return p[0] + p[1] * WAVE[(int) p[2]++ % 4]; }
	public synchronized boolean engineOn() { return pids.get(0x0C)[0] > 0; }
	public synchronized double voltage() { return battery + batteryVariation * WAVE[batteryReads++ % 4]; }

	synchronized Collection<Integer> supported() {
		TreeSet<Integer> s = new TreeSet<>(pids.keySet());
		s.add(1);
		return s;
	}

	// Freeze-frame PIDs with PID 02 (the code that froze it); empty when there is no frame.
	synchronized Map<Integer, Double> freezeFrame() {
		Map<Integer, Double> f = new TreeMap<>(freeze);
		if (stored.isEmpty()) f.clear();
		else if (!f.isEmpty()) f.put(2, 0.0);
		return f;
	}

	synchronized int[] freezeDtc() { return stored.isEmpty() ? new int[2] : dtc(stored.get(0)); }

	synchronized int[] monitorStatus() {
		return new int[] {(stored.isEmpty() && !mil ? 0 : 0x80) | Math.min(stored.size(), 0x7F), readiness >> 16 & 255, readiness >> 8 & 255, readiness & 255};
	}

	// "P0301" -> 03 01: two bits for P/C/B/U, then the four digits as hex
	static int[] dtc(String code) {
		int v = "PCBU".indexOf(code.charAt(0)) << 14 | Integer.parseInt(code.substring(1), 16);
		return new int[] {v >> 8, v & 255};
	}

	// Support bitmap of PIDs base+1 .. base+32; the last bit tells that PIDs above base+32 follow.
	static int[] bits(int base, Collection<Integer> set) {
		long m = 0;
		for (int p : set) {
			if (p > base) m |= 1L << Math.max(0, base + 32 - p);
		}
		return new int[] {(int) (m >> 24) & 255, (int) (m >> 16) & 255, (int) (m >> 8) & 255, (int) m & 255};
	}

	// PID -> {data bytes used, scale, offset}: value = X * scale + offset, X being A or A*256+B
	private static final Map<Integer, double[]> F = new HashMap<>();
	// SAE J1979 data lengths of mode 01 PIDs 00-65
	private static final String LEN = "4422111111112111" + "2111222222221112" + "4222444444441111" + "1221444444442222"
			+ "4422211111111224" + "4112222222111221" + "411252";

	private static void f(int n, double scale, double offset, int... list) {
		for (int p : list) F.put(p, new double[] {n, scale, offset});
	}

	static {
		f(1, 3, 0, 0x0A);
		f(1, 100 / 128.0, -100, 0x06, 0x07, 0x08, 0x09, 0x2D, 0x55, 0x56, 0x57, 0x58);
		f(1, 100 / 255.0, 0, 0x04, 0x11, 0x2C, 0x2E, 0x2F, 0x45, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x52, 0x5A, 0x5B);
		f(1, 1, 0, 0x0B, 0x0D, 0x30, 0x33, 0x4F);
		f(1, 1, -40, 0x05, 0x0F, 0x46, 0x5C);
		f(1, 0.5, -64, 0x0E);
		f(1, 0.005, 0, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B);
		f(1, 10, 0, 0x50);
		f(1, 1, -125, 0x61, 0x62, 0x64);
		f(2, 0.25, 0, 0x0C, 0x32);
		f(2, 0.01, 0, 0x10);
		f(2, 1, 0, 0x1F, 0x21, 0x31, 0x4D, 0x4E, 0x63);
		f(2, 0.079, 0, 0x22);
		f(2, 10, 0, 0x23, 0x59);
		f(2, 1 / 32768.0, 0, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x2B, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3B, 0x44);
		f(2, 0.1, -40, 0x3C, 0x3D, 0x3E, 0x3F);
		f(2, 0.001, 0, 0x42);
		f(2, 100 / 255.0, 0, 0x43);
		f(2, 0.005, 0, 0x53);
		f(2, 1 / 128.0, -210, 0x5D);
		f(2, 0.05, 0, 0x5E);
		f(2, 1, -32767, 0x54);
	}

	// Data bytes of a PID value; PIDs without a formula take the value as the raw number.
	static int[] encode(int pid, double value) {
		int len = pid < LEN.length() ? LEN.charAt(pid) - '0' : 2;
		double[] f = F.get(pid);
		int n = f == null ? len : (int) f[0];
		long x = Math.max(0, Math.min(Math.round(f == null ? value : (value - f[2]) / f[1]), (1L << 8 * n) - 1));
		int[] b = new int[Math.max(len, n)];
		for (int i = 0; i < n; i++) b[i] = (int) (x >> 8 * (n - 1 - i)) & 255;
		return b;
	}
}
