// Stands in for the Bluetooth OBD interface the app talks to: it reads the app's commands and answers each one as the interface does (echo, reply lines, '>' prompt), computing every reply from its Car.
package se.lorbevik.icardtc.sim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class SimulatedInterface {

	public final Car car;
	public String name = "OBDSIM", version = "2.1", built = "Mar 14 2024 10:22:05", serial = "SIM00042";
	// silent: commands are read and recorded but neither carried out nor answered
	public volatile boolean silent, autoscanBusy;
	// The interface's protocol (0 = none found yet) and whether it searches for the car's (ATSP0)
	public volatile int protocol;
	public volatile boolean auto = true;
	public volatile long clockOffset;
	public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	boolean echo = true, linefeeds = true, headers = true, autoscan, stream;
	private volatile Link link;

	public SimulatedInterface(Car car) {
		this.car = car;
	}

	// A new link (one Bluetooth connection) replaces the previous one; the interface's state stays.
	public synchronized void attach(InputStream fromApp, OutputStream toApp, BooleanSupplier closedByApp) {
		dropLink();
		link = new Link(fromApp, toApp, closedByApp);
		link.start();
	}

	// The link is lost: the app reads the end of the stream and its writes fail.
	public void dropLink() {
		Link l = link;
		if (l == null) return;
		l.running = false;
		try {
			l.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean linked() {
		Link l = link;
		return l != null && l.isAlive();
	}

	// Text the interface sends on its own, without a command.
	public void send(String text) {
		Link l = link;
		if (l != null) l.queue(text);
	}

	// The whole reply to one command line: echo, reply lines, blank line and the '>' prompt last.
	public String answer(String cmd) {
		commands.add(cmd);
		String eol = linefeeds ? "\r\n" : "\r";
		StringBuilder sb = new StringBuilder(echo ? cmd + eol : "");
		List<String> lines;
		synchronized (car) {
			lines = cmd.startsWith("AT") ? at(cmd.substring(2)) : obd(cmd);
		}
		eol = linefeeds ? "\r\n" : "\r";
		for (String l : lines) sb.append(l).append(eol);
		return sb.append(eol).append('>').toString();
	}

	private List<String> at(String c) {
		if (c.matches("[ELHP][01]")) {
			boolean on = c.charAt(1) == '1';
			switch (c.charAt(0)) {
			case 'E': echo = on; break;
			case 'L': linefeeds = on; break;
			case 'H': headers = on; break;
			default: stream = on;
			}
			return lines("OK");
		}
		if (c.matches("SPA?[0-9A-C]")) {
			protocol = Integer.parseInt(c.substring(c.length() - 1), 16);
			auto = protocol == 0 || c.length() == 4;
			return lines("OK");
		}
		if (c.startsWith("TW")) {
			try {
				clockOffset = new SimpleDateFormat("HHmmssyyMMdd", Locale.US).parse(c.substring(2, 14)).getTime() - System.currentTimeMillis();
				return lines("OK");
			} catch (Exception e) {
				return lines("?");
			}
		}
		switch (c) {
		case "SC": return lines(name + " v" + version + " " + built, "OK P" + Integer.toHexString(protocol).toUpperCase() + " AS" + (autoscanBusy ? 1 : 0));
		case "AS": return lines("AS" + (autoscan ? 1 : 0));
		case "AS0": case "AS1": autoscan = c.endsWith("1"); return lines("OK");
		case "SER": return lines(serial);
		case "PC": return lines("OK");
		case "TR": return lines(clock());
		case "RV": return lines(String.format(Locale.US, "%.1fV", car.voltage()));
		case "DPN": return lines((auto ? "A" : "") + Integer.toHexString(protocol).toUpperCase());
		case "WS":
			echo = linefeeds = headers = auto = true;
			stream = false;
			protocol = 0;
			return lines(name + " v" + version);
		}
		return lines("?");
	}

	// HHmmssyyMMdd and the weekday as 00-06 (Sunday 00), the form ATTW sets
	private String clock() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return new SimpleDateFormat("HHmmssyyMMdd", Locale.US).format(c.getTime()) + "0" + (c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	private List<String> obd(String cmd) {
		String c = cmd.toUpperCase(Locale.US);
		if (!c.matches("([0-9A-F]{2})+")) return lines("?");
		List<String> out = new ArrayList<>();
		if (protocol != car.protocol) {
			if (!auto) return lines("NO DATA");
			out.add("SEARCHING...");
			protocol = car.protocol;
		}
		List<int[]> messages = request(c);
		if (messages == null) out.add("NO DATA");
		else for (int[] m : messages) out.addAll(frame(m));
		return out;
	}

	// The car's answer as OBD messages (service byte first), or null when no ECU answers.
	private List<int[]> request(String c) {
		int mode = Integer.parseInt(c.substring(0, 2), 16), pid = c.length() > 2 ? Integer.parseInt(c.substring(2, 4), 16) : -1;
		switch (mode) {
		case 1:
		case 2: {
			Map<Integer, Double> frozen = car.freezeFrame();
			Collection<Integer> set = mode == 1 ? car.supported() : frozen.keySet();
			int[] d = null;
			if (pid < 0 || mode == 2 && c.length() != 6) return null;
			if (pid % 32 == 0) {
				if (pid == 0 || set.stream().anyMatch(p -> p > pid)) d = Car.bits(pid, set);
			} else if (set.contains(pid)) {
				if (mode == 1) d = pid == 1 ? car.monitorStatus() : Car.encode(pid, car.value(pid));
				else d = pid == 2 ? car.freezeDtc() : Car.encode(pid, frozen.get(pid));
			}
			return d == null ? null : one(cat(mode == 1 ? new int[] {0x41, pid} : new int[] {0x42, pid, 0}, d));
		}
		case 3:
		case 7:
			return codes(0x40 + mode, mode == 3 ? car.stored : car.pending);
		case 4:
			car.erase();
			return one(new int[] {0x44});
		case 9:
			if (pid != 2 || car.vin == null || car.vin.isEmpty()) return null;
			int[] v = cat(new int[3], toInts(car.vin.getBytes(StandardCharsets.US_ASCII)));
			if (protocol >= 6) return one(cat(new int[] {0x49, 2, 1}, Arrays.copyOfRange(v, 3, v.length)));
			List<int[]> out = new ArrayList<>();
			for (int i = 0; i < v.length; i += 4) out.add(cat(new int[] {0x49, 2, i / 4 + 1}, Arrays.copyOfRange(v, i, i + 4)));
			return out;
		}
		return null;
	}

	// CAN: one message with a count byte; others: one message per three codes, padded with 00 00.
	private List<int[]> codes(int sid, List<String> list) {
		List<int[]> out = new ArrayList<>();
		int[] m = new int[protocol >= 6 ? 2 + 2 * list.size() : 7];
		for (int i = 0; i < list.size() || out.isEmpty(); ) {
			m[0] = sid;
			int at = protocol >= 6 ? 2 : 1;
			if (protocol >= 6) m[1] = list.size();
			for (; at < m.length && i < list.size(); at += 2) {
				int[] d = Car.dtc(list.get(i++));
				m[at] = d[0];
				m[at + 1] = d[1];
			}
			out.add(m);
			m = new int[m.length];
		}
		return out;
	}

	// Header lines as the interface prints them with headers on: CAN 11-bit "07E8 PCI ...",
	// CAN 29-bit "18 DA F1 10 PCI ...", multi-frame as 10 LL / 21 / 22 ...; others header, data, checksum.
	private List<String> frame(int[] m) {
		if (!headers) return lines(hex(m));
		if (protocol < 6) {
			int[] all = cat(protocol == 1 ? new int[] {0x41, 0x6B, 0x10} : protocol < 4 ? new int[] {0x48, 0x6B, 0x10} : new int[] {0x80 | m.length, 0xF1, 0x10}, m);
			int sum = 0;
			for (int b : all) sum += b;
			return lines(hex(cat(all, new int[] {sum & 255})));
		}
		String id = protocol % 2 == 0 ? "07E8 " : "18 DA F1 10 ";
		if (m.length < 8) return lines(id + hex(cat(new int[] {m.length}, m)));
		List<String> out = new ArrayList<>();
		out.add(id + hex(cat(new int[] {0x10 | m.length >> 8, m.length & 255}, Arrays.copyOf(m, 6))));
		for (int i = 6, n = 1; i < m.length; i += 7, n++) out.add(id + hex(cat(new int[] {0x20 | n & 15}, Arrays.copyOfRange(m, i, i + 7))));
		return out;
	}

	private static List<String> lines(String... l) {
		return new ArrayList<>(Arrays.asList(l));
	}

	private static List<int[]> one(int[] m) {
		return new ArrayList<>(Collections.singletonList(m));
	}

	private static int[] cat(int[] a, int[] b) {
		int[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static int[] toInts(byte[] b) {
		int[] r = new int[b.length];
		for (int i = 0; i < b.length; i++) r[i] = b[i] & 255;
		return r;
	}

	private static String hex(int[] b) {
		StringBuilder sb = new StringBuilder();
		for (int x : b) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", x));
		return sb.toString();
	}

	// One Bluetooth connection, served by one long-lived thread: it is the only writer of what the
	// app reads, so the app's pipe never sees a dead writer. XOFF (0x13) holds the output, XON (0x11) resumes it.
	private class Link extends Thread {
		final InputStream in;
		final OutputStream out;
		final BooleanSupplier closedByApp;
		final StringBuilder pending = new StringBuilder(), line = new StringBuilder();
		volatile boolean running = true;
		boolean paused;

		Link(InputStream in, OutputStream out, BooleanSupplier closedByApp) {
			super("obd-interface-link");
			setDaemon(true);
			this.in = in;
			this.out = out;
			this.closedByApp = closedByApp;
		}

		void queue(String s) {
			synchronized (pending) {
				pending.append(s);
			}
		}

		@Override
		public void run() {
			try {
				while (running && !closedByApp.getAsBoolean()) {
					if (in.available() > 0) {
						read(in.read());
					} else if (!paused && pending.length() > 0) {
						String s;
						synchronized (pending) {
							s = pending.substring(0, Math.min(64, pending.length()));
							pending.delete(0, s.length());
						}
						out.write(s.getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
					} else {
						Thread.sleep(5);
					}
				}
			} catch (IOException | InterruptedException e) {
				// the app's end is gone
			} finally {
				try {
					out.close();
					in.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		private void read(int b) {
			if (b == 0x11 || b == 0x13) {
				paused = b == 0x13;
			} else if (b == '\r') {
				String c = line.toString().trim();
				line.setLength(0);
				if (c.isEmpty()) return;
				if (silent) commands.add(c);
				else queue(answer(c));
			} else if (b != '\n') {
				line.append((char) b);
			}
		}
	}
}
