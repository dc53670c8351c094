package se.lorbevik.icardtc;

import a.a.a.a.a.b;

import org.apache.log4j.Level;

public class LogWriter {
	private static final b logger = new b();

	/**
	 * Every call sets all of its arguments on the one shared static instance before the final
	 * call.
	 */
	public static void writeLog(String fileName, String message, int backupCount, long maxSize) {
		logger.b(fileName);
		logger.a(Level.DEBUG);
		logger.a(message);
		logger.a(backupCount);
		logger.a(maxSize);
		logger.a();
	}
}
