/*
 * Holds one text line together with the LogDataManager it belongs to.
 */
package se.lorbevik.icardtc;

public class LogLineHolder {
	String text;
	final LogDataManager loader;

	public LogLineHolder(LogDataManager owner) {
		loader = owner;
	}
}
