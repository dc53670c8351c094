package se.lorbevik.icardtc;

import java.io.File;
import java.util.Comparator;

class FileDateComparator2 implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {

        // Compare two objects of type File according to their last modified property
        return compareByDate((File)object1, (File)object2);

    }

    /**
     * Orders files newest first by lastModified. Arrays.sort is stable, so ties keep the merge
     * order: logs, then DTC checks, then parameter reads.
     */
    public int compareByDate(File f1, File f2) {

        // Newest files first
        if (f1.lastModified() < f2.lastModified()) {
            return 1;
        } else if (f1.lastModified() > f2.lastModified()) {
            return -1;
        }

        return 0;

    }

    // Constructor
    FileDateComparator2(LogListCreator lc) {
        creator = lc;
    }

    // Reference to the parent class
    final LogListCreator creator;

}
