// Stand-in for the charting library org.achartengine, with only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of a chart and the axis ranges of each scale. A range value that was never set is NaN;
 * the view then takes it from the data of that scale.
 */
public class XYMultipleSeriesRenderer {
	public Map<Double, String> mXTextLabels = new HashMap<Double, String>();
	public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	/** Per scale: X min, X max, Y min, Y max. */
	public final double[][] ranges;
	public boolean antialiasing = true, applyBackgroundColor, showLabels = true, showCustomTextGrid, inScroll;
	public boolean panX = true, panY = true, zoomX = true, zoomY = true;
	public int backgroundColor, marginsColor, gridColor;
	public int[] margins = { 20, 30, 10, 20 };
	public float labelsTextSize = 10, xLabelsPadding;
	/** X min, X max, Y min, Y max that panning, and zooming, may not go beyond; null for none. */
	public double[] panLimits, zoomLimits;
	boolean clickEnabled;

	public XYMultipleSeriesRenderer(int scaleNumber) {
		ranges = new double[scaleNumber][4];
		for (double[] range : ranges)
			Arrays.fill(range, Double.NaN);
	}

	public int getScalesCount() {
		return ranges.length;
	}

	public void setRange(double[] range, int scale) {
		System.arraycopy(range, 0, ranges[scale], 0, 4);
	}

	public double getXAxisMin() { return ranges[0][0]; }
	public double getXAxisMin(int scale) { return ranges[scale][0]; }
	public double getXAxisMax() { return ranges[0][1]; }
	public double getXAxisMax(int scale) { return ranges[scale][1]; }
	public double getYAxisMax(int scale) { return ranges[scale][3]; }
	public void setXAxisMin(double min) { ranges[0][0] = min; }
	public void setXAxisMin(double min, int scale) { ranges[scale][0] = min; }
	public void setXAxisMax(double max) { ranges[0][1] = max; }
	public void setXAxisMax(double max, int scale) { ranges[scale][1] = max; }
	public void setYAxisMin(double min) { ranges[0][2] = min; }
	public void setYAxisMin(double min, int scale) { ranges[scale][2] = min; }
	public void setYAxisMax(double max) { ranges[0][3] = max; }
	public void setYAxisMax(double max, int scale) { ranges[scale][3] = max; }

	public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }

	public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
	public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
	public void setZoomLimits(double[] limits) { zoomLimits = limits; }
	public void setPanLimits(double[] limits) { panLimits = limits; }

	public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
	public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }
	public void setShowLabels(boolean show) { showLabels = show; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }
	public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setMargins(int[] margins) { this.margins = margins; }
	public void setGridColor(int color) { gridColor = color; }
	public void setInScroll(boolean inScroll) { this.inScroll = inScroll; }

	/**
	 * From setXLabels through setLegendTextSize, each setter ignores its argument and stores
	 * nothing, unlike AChartEngine, which keeps these values for label counts, label padding and
	 * colours, grid, axes and legend.
	 */
	public void setXLabels(int count) { }
	public void setYLabels(int count) { }
	public void setYLabelsPadding(float padding) { }
	public void setYLabelsVerticalPadding(float padding) { }
	public void setYLabelsAlign(Paint.Align align, int scale) { }
	public void setYLabelsColor(int scale, int color) { }
	public void setShowGrid(boolean show) { }
	public void setShowGridX(boolean show) { }
	public void setShowGridY(boolean show) { }
	public void setAxesColor(int color) { }
	public void setShowLegend(boolean show) { }
	public void setLegendTextSize(float size) { }
	public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
	public boolean isClickEnabled() { return clickEnabled; }
	/**
	 * These three setters also ignore their arguments, unlike AChartEngine, which stores them.
	 */
	public void setExternalZoomEnabled(boolean enabled) { }
	public void setZoomButtonsVisible(boolean visible) { }
	public void setSelectableBuffer(int buffer) { }
}
