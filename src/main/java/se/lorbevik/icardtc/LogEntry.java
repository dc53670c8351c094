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
	String columnList;
	String summary;
	double total;
	double size;
	boolean enabled;
	String serial;
	String startDateTime;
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
