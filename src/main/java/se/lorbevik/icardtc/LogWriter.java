package se.lorbevik.icardtc;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class LogWriter {
	private static final LogConfigurator logger = new LogConfigurator();

	/**
	 * Every call sets all of its arguments on the one shared static instance before the final
	 * call.
	 */
	public static void writeLog(String fileName, String message, int backupCount, long maxSize) {
		logger.setFileName(fileName);
		logger.setRootLevel(Level.DEBUG);
		logger.setFilePattern(message);
		logger.setMaxBackupSize(backupCount);
		logger.setMaxFileSize(maxSize);
		logger.configure();
	}
}
