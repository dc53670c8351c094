/*
 * Orders File objects by last-modified time, descending, so a sort puts the most recently changed
 * file first.
 */
package se.lorbevik.icardtc;

import java.io.File;
import java.util.Comparator;

class NewestFirstFileComparator implements Comparator 
{
NewestFirstFileComparator(DataModel datamodel)
{
  model = datamodel;
}       

 public int compare(Object o1, Object o2)
 {
  return compareLastModified((File)o1, (File)o2);
 }

 public int compareLastModified(File f1, File f2)
  {
    long l1 = f1.lastModified();
    long l2 = f2.lastModified();

    // Equal timestamps give 0, so the sort decides the relative order of those files.
    if( l1 < l2) return 1;
    else if( l1 > l2) return -1;
    else return 0;
  }

final DataModel model;
}
