// Stand-in for the charting library org.achartengine, with only the members this app calls.
package org.achartengine.tools;

public interface PanListener {
	void panApplied();
}
