/*
 * Comparator that sorts File objects newest first by last-modified time; compare casts both
 * arguments to File, so any other type throws ClassCastException.
 */
package se.lorbevik.icardtc;

import java.io.File;
import java.util.Comparator;

class FileDateComparator implements Comparator {
	final LogDataManager owner;
	FileDateComparator(LogDataManager owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object file1, Object file2) {
		return compareLastModified((File) file1, (File) file2);
	}

	/**
	 * An older file1 returns 1 and so sorts after file2; for example, times 100 and 200 give 1.
	 */
	public int compareLastModified(File file1, File file2) {
		if (file1.lastModified() < file2.lastModified())
			return 1;
		if (file1.lastModified() > file2.lastModified())
			return -1;
		else
			return 0;
	}
}
