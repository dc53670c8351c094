/*
 * Static helper that sets up log4j file logging through one shared LogConfigurator: file name,
 * pattern, DEBUG root level, backup count and maximum file size, then applies them. Each call
 * reconfigures that same instance.
 */
package se.lorbevik.icardtc;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class LogWriter {
	private static final LogConfigurator configurator = new LogConfigurator();

	public static void configure(String fileName, String filePattern, int backupCount, long maxSize) {
		configurator.setFileName(fileName);
		configurator.setRootLevel(Level.DEBUG);
		configurator.setFilePattern(filePattern);
		configurator.setMaxBackupSize(backupCount);
		configurator.setMaxFileSize(maxSize);
		configurator.configure();
	}
}
