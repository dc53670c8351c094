// Stands in for the Bluetooth OBD interface the app talks to: it reads the app's commands and answers each one as the interface does (echo, reply lines, '>' prompt), computing every reply from its Car.
package se.lorbevik.icardtc.sim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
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
	public volatile boolean silent;
	// The interface's protocol (0 = none found yet) and whether it searches for the car's (ATSP0)
	public volatile int protocol;
	public volatile boolean auto = true;
	public volatile long clockOffset;
	public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	// The link's speed in characters per second; tick is the interface's second (ms) for its log clock
	public volatile int rate = 20000, tick = 1000;
	// The log in the interface's memory: its lines, each ending in its checksum, and its setup (ATLS 0/1/2/3)
	public final List<String> log = new ArrayList<>();
	public volatile boolean logging, logPaused;
	String logName = "", logCols = "", logPids = "";
	boolean logFaults;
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
		if (c.startsWith("LS")) return logSetup(c.substring(2));
		if (c.startsWith("LB")) {
			logPids = c.contains(",") ? c.substring(c.indexOf(',') + 1) : "";
			startLog(c.startsWith("LB1") ? 16 : 8);
			return lines("OK");
		}
		if (c.matches("LG[fF]0?")) return logDump(c.charAt(2) == 'F');
		switch (c) {
		case "SC": return lines(name + " v" + version + " " + built, (logging ? "LOG " + (logPaused ? "PAUSE " : "") : "OK ") + "P" + Integer.toHexString(protocol).toUpperCase()
				+ (logging ? " " + logCols.replace(',', ' ') : " AS0"));
		case "LM":
			if (logging && !logPaused) rec("L11", clock());
			return lines("OK");
		case "LC":
			if (!logging) return lines("OK");
			closeLog();
			return lines("STOPPED");
		case "LGx":
			Link l = link;
			if (l != null) synchronized (l.pending) { l.pending.clear(); }
			return lines("OK");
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

	// ATLS 0<name> starts a new log, 1<columns> (BAT, CON), 2<0|1> logs fault codes, 3<PIDs>, 9 runs it.
	private List<String> logSetup(String d) {
		if (d.isEmpty()) return lines("?");
		switch (d.charAt(0)) {
		case '0': logName = d.substring(1).trim(); logCols = logPids = ""; log.clear(); break;
		case '1': logCols = d.substring(1).trim(); break;
		case '2': logFaults = d.endsWith("1"); break;
		case '3': logPids = d.substring(1).trim(); break;
		case '9': if (!logging) startLog(0); break;
		default: return lines("?");
		}
		return lines("OK");
	}

	// Header lines, then a recorder that samples every tick; a battery log (ticks > 0) samples
	// four times a tick for that many ticks and then reports "Batt OK" on its own.
	private void startLog(int ticks) {
		rec("L00", logName);
		rec("L10", String.valueOf(car.protocol));
		rec("L01", clock());
		if (!logCols.isEmpty()) rec("L08", logCols);
		logging = true;
		logPaused = false;
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + (long) ticks * tick;
			for (int n = 0; logging; n++) {
				synchronized (car) {
					if (logging) sample(n, ticks > 0);
					if (ticks > 0 && System.currentTimeMillis() >= end) {
						closeLog();
						send("Batt OK\r\n\r\n>");
					}
				}
				try {
					Thread.sleep(ticks > 0 ? tick / 4 : tick);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "obd-interface-log");
		t.setDaemon(true);
		t.start();
	}

	private void closeLog() {
		rec("L01", clock());
		logging = false;
	}

	// One sample: time, the PIDs' replies, the battery, now and then the fault codes. While the
	// engine is off the log pauses (L09, "PAUSE"); it resumes with "RUNNING". With ATP1 the replies
	// are also streamed, as the interface sends them to the car's side.
	private void sample(int n, boolean battery) {
		if (!battery && car.engineOn() == logPaused) {
			logPaused = !logPaused;
			rec(logPaused ? "L09" : "L01", clock());
			send(logPaused ? "PAUSE\r\n" : "RUNNING\r\n");
		}
		if (logPaused) return;
		List<String> out = new ArrayList<>();
		rec("L01", clock());
		for (String p : logPids.split(",")) {
			if (p.matches("[0-9A-Fa-f]{2}")) frames("L05", obd("01" + p), out);
		}
		if (logCols.contains("BAT")) {
			String v = String.format(Locale.US, "%.1fV", car.voltage());
			rec("L07", v);
			out.add("ATRV");
			out.add(v);
		}
		if (logFaults && n % 10 == 0) {
			frames("L03", obd("03"), out);
			frames("L03", obd("07"), out);
		}
		if (stream && !out.isEmpty()) send(String.join("\r\n", out) + "\r\n");
	}

	// Reply frames go to the log as they are, an 11-bit CAN ID one column further right.
	private void frames(String type, List<String> replies, List<String> out) {
		for (String l : replies) {
			if (!l.matches("[0-9A-F ]+")) continue;
			rec(type, (protocol == 6 || protocol == 8 ? " " : "") + l);
			out.add(l);
		}
	}

	private void rec(String type, String data) {
		log.add(sum(type + " " + data));
	}

	// The line and its checksum: the sum of its characters mod 256, two hex digits
	private static String sum(String l) {
		return l + String.format("%02X", l.chars().sum() & 255);
	}

	// ATLGF: size, CHSUM, every line with its checksum, L99. ATLGf: size and the header lines without checksums.
	private List<String> logDump(boolean full) {
		List<String> out = new ArrayList<>(log);
		int size = 0;
		for (String l : out) size += l.length() + 2;
		size = size * 10 / 34;
		if (!full) {
			out.removeIf(l -> !l.matches("L0[018].*"));
			out.replaceAll(l -> l.substring(0, l.length() - 2));
			out.add(0, name + "," + size);
			return out;
		}
		out.add(0, name + "," + size);
		out.add(1, "CHSUM");
		out.add(sum("L99 "));
		return out;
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
		// What the interface sends, one entry per send; a send goes out in pieces of whole lines
		final ArrayDeque<String> pending = new ArrayDeque<>();
		final StringBuilder line = new StringBuilder();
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
				pending.add(s);
			}
		}

		@Override
		public void run() {
			try {
				while (running && !closedByApp.getAsBoolean()) {
					if (in.available() > 0) {
						read(in.read());
					} else if (!paused && !pending.isEmpty()) {
						String s;
						synchronized (pending) {
							String head = pending.poll();
							int n = Math.min(64, head.length()), cut = head.lastIndexOf('\n', n - 1);
							s = head.substring(0, n < head.length() && cut >= 0 ? cut + 1 : n);
							if (s.length() < head.length()) pending.push(head.substring(s.length()));
						}
						out.write(s.getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
						if (rate > 0) Thread.sleep(1 + s.length() * 1000L / rate);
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
