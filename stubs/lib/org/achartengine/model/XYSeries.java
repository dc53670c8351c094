// Stand-in for the charting library org.achartengine, with only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Points kept in ascending X order; a point with an X already present goes after the others. */
public class XYSeries {
	private final List<double[]> points = new ArrayList<double[]>();
	private final int scaleNumber;

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scaleNumber) {
		this.scaleNumber = scaleNumber;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public synchronized void add(double x, double y) {
		int lo = 0, hi = points.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (points.get(mid)[0] <= x) lo = mid + 1;
			else hi = mid;
		}
		points.add(lo, new double[] { x, y });
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getMinX() {
		return points.isEmpty() ? Double.MAX_VALUE : points.get(0)[0];
	}

	public synchronized double getMaxX() {
		return points.isEmpty() ? -Double.MAX_VALUE : points.get(points.size() - 1)[0];
	}

	public synchronized void clear() {
		points.clear();
	}
}
