// Stand-in for the charting library org.achartengine, with only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
	public int color = Color.BLUE;
	public float lineWidth = 1;
	public BasicStroke stroke;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	/**
	 * These setters ignore their argument, unlike AChartEngine, which stores it.
	 */
	public void setDisplayBoundingPoints(boolean display) {
	}

	public void setAnnotationsTextSize(float size) {
	}

	public void setAnnotationsColor(int color) {
	}

	public void setPointStrokeWidth(float width) {
	}

	public void setShowLegendItem(boolean show) {
	}
}
