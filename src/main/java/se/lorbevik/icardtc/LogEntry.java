package se.lorbevik.icardtc;

import java.util.ArrayList;

/**
 * Data holder for one log entry; the list fields start null and must be assigned before use.
 */
public class LogEntry {
	public ArrayList<Integer> values;
	public ArrayList<Integer> labels;
	String storedDtcText;
	public ArrayList<Integer> samples;
	String file;
	String summary;
	double total;
	double rate;
	boolean enabled;
	String type;
	String path;
	String name;
	String pendingDtcText;
	public ArrayList entries;
	public ArrayList points;
	public ArrayList<Integer> times;
	final LogDataManager owner;
	public LogEntry(LogDataManager aLogDataManager) {
		owner = aLogDataManager;
	}
}
