// Stand-in under the name that LogWriter imports: log settings handed on to android-logging-log4j's LogConfigurator.
package a.a.a.a.a;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class b extends LogConfigurator {
	public void b(String fileName) {
		setFileName(fileName);
	}

	public void a(Level rootLevel) {
		setRootLevel(rootLevel);
	}

	public void a(String filePattern) {
		setFilePattern(filePattern);
	}

	public void a(int maxBackupSize) {
		setMaxBackupSize(maxBackupSize);
	}

	public void a(long maxFileSize) {
		setMaxFileSize(maxFileSize);
	}

	public void a() {
		configure();
	}
}
