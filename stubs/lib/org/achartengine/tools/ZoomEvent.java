// Stand-in for the charting library org.achartengine, with only the members this app calls.
package org.achartengine.tools;

public class ZoomEvent {
	private final float zoomRate;

	public ZoomEvent(float zoomRate) {
		this.zoomRate = zoomRate;
	}

	/** Above 1 the view zoomed in, below 1 it zoomed out. */
	public float getZoomRate() {
		return zoomRate;
	}
}
