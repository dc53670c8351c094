/*
 * Plain holder for one log's metadata: header strings, duration, size, DTC texts and lists, and
 * integer lists of pause, user and DTC marks, tied to its owning LogDataManager.
 */
package se.lorbevik.icardtc;

import java.util.ArrayList;

public class LogEntry {
	public ArrayList<Integer> pauseMarks;
	public ArrayList<Integer> userMarks;
	String storedDtcText;
	public ArrayList<Integer> storedDtcMarks;
	String columnList;
	String protocol;
	double totalSeconds;
	double size;
	boolean showsConsumption;
	String serial;
	String startDateTime;
	String name;
	String pendingDtcText;
	public ArrayList storedDtcs;
	public ArrayList pendingDtcs;
	public ArrayList<Integer> pendingDtcMarks;
	final LogDataManager owner;
	public LogEntry(LogDataManager aLogDataManager) {
		owner = aLogDataManager;
	}
}
