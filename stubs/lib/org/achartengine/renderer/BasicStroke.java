// Stand-in for the charting library org.achartengine, with only the members this app calls.
package org.achartengine.renderer;

public class BasicStroke {
	public static final BasicStroke DASHED = new BasicStroke(new float[] { 10, 10 });

	/** On and off lengths of the dash pattern, in pixels. */
	public final float[] intervals;

	private BasicStroke(float[] intervals) {
		this.intervals = intervals;
	}
}
