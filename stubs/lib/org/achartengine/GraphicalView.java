// Stand-in for the charting library org.achartengine, with only the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A line chart: drag pans and pinch zooms the axes the renderer enables, on every scale. */
public class GraphicalView extends View {
	private static final float ZOOM_STEP = 1.5f;
	/** Pixel coordinates are held within this, so that points far off the chart still give the line's direction. */
	private static final double FAR = 1e6;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final List<ZoomListener> buttonZoomListeners = new ArrayList<ZoomListener>();
	private final List<ZoomListener> pinchZoomListeners = new ArrayList<ZoomListener>();
	private final List<PanListener> panListeners = new ArrayList<PanListener>();
	private final Paint paint = new Paint();
	private final Path path = new Path();
	private final Rect plot = new Rect();
	private float lastX, lastY, lastSpacing;

	/**
	 * This stub takes the dataset and renderer directly, whereas the library's GraphicalView is
	 * built from an AbstractChart that ChartFactory creates.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
		if (onButtons) buttonZoomListeners.add(listener);
		if (onPinch) pinchZoomListeners.add(listener);
	}

	public void addPanListener(PanListener listener) {
		panListeners.add(listener);
	}

	/**
	 * Zooms only the X axis, by the fixed step and around the plot's centre; the library's zoomIn
	 * zooms both axes by the renderer's zoom rate.
	 */
	public void zoomIn() {
		zoom(ZOOM_STEP, true, false, 0.5f, 0.5f, buttonZoomListeners);
	}

	public void zoomOut() {
		zoom(1 / ZOOM_STEP, true, false, 0.5f, 0.5f, buttonZoomListeners);
	}

	/** The range a scale is drawn with: what the renderer holds, and the extent of the scale's data where it holds nothing. */
	private double[] range(int scale) {
		double[] r = renderer.ranges[scale].clone();
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		if (Double.isNaN(r[0] + r[1] + r[2] + r[3])) {
			for (int i = 0; i < dataset.getSeriesCount(); i++) {
				XYSeries s = dataset.getSeriesAt(i);
				if (s.getScaleNumber() != scale) continue;
				synchronized (s) {
					for (int j = 0; j < s.getItemCount(); j++) {
						data[0] = Math.min(data[0], s.getX(j));
						data[1] = Math.max(data[1], s.getX(j));
						data[2] = Math.min(data[2], s.getY(j));
						data[3] = Math.max(data[3], s.getY(j));
					}
				}
			}
		}
		for (int k = 0; k < 4; k += 2) {
			if (Double.isNaN(r[k])) r[k] = data[k] == Double.MAX_VALUE ? 0 : data[k];
			if (Double.isNaN(r[k + 1])) r[k + 1] = data[k + 1];
			if (!(r[k + 1] > r[k])) r[k + 1] = r[k] + 1;
		}
		return r;
	}

	private float toX(double x, double[] r) {
		return (float) Math.max(-FAR, Math.min(FAR, plot.left + (x - r[0]) / (r[1] - r[0]) * plot.width()));
	}

	private float toY(double y, double[] r) {
		return (float) Math.max(-FAR, Math.min(FAR, plot.bottom - (y - r[2]) / (r[3] - r[2]) * plot.height()));
	}

	/**
	 * Draws only the plot background, the custom X text labels with their grid lines, and each
	 * series as a plain line; unlike the library, no axes, Y labels, legend, titles, point markers
	 * or zoom buttons are drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.margins;
		plot.set(Math.max(0, m[1]), Math.max(0, m[0]), getWidth() - Math.max(0, m[3]), getHeight() - Math.max(0, m[2]));
		if (plot.width() <= 0 || plot.height() <= 0) return;
		canvas.drawColor(r.marginsColor);
		paint.reset();
		paint.setAntiAlias(r.antialiasing);
		if (r.applyBackgroundColor) {
			paint.setColor(r.backgroundColor);
			canvas.drawRect(plot, paint);
		}
		double[] x0 = range(0);
		paint.setTextSize(r.labelsTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : r.mXTextLabels.entrySet()) {
			float x = toX(label.getKey(), x0);
			if (x < plot.left || x > plot.right) continue;
			if (r.showCustomTextGrid) {
				paint.setColor(r.gridColor);
				canvas.drawLine(x, plot.top, x, plot.bottom, paint);
			}
			if (r.showLabels) {
				paint.setColor(Color.LTGRAY);
				canvas.drawText(label.getValue(), x, plot.bottom - r.xLabelsPadding, paint);
			}
		}
		canvas.save();
		canvas.clipRect(plot);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < Math.min(dataset.getSeriesCount(), r.seriesRenderers.size()); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer sr = r.seriesRenderers.get(i);
			double[] range = range(s.getScaleNumber());
			path.reset();
			boolean first = true;
			synchronized (s) {
				int n = s.getItemCount();
				for (int j = 0; j < n; j++) {
					// Only the points in the X range and the one on each side of it are drawn.
					if (j + 1 < n && s.getX(j + 1) < range[0]) continue;
					float x = toX(s.getX(j), range), y = toY(s.getY(j), range);
					if (first) path.moveTo(x, y);
					else path.lineTo(x, y);
					first = false;
					if (s.getX(j) > range[1]) break;
				}
			}
			paint.setColor(sr.color);
			paint.setStrokeWidth(sr.lineWidth);
			paint.setPathEffect(sr.stroke == null ? null : new DashPathEffect(sr.stroke.intervals, 0));
			canvas.drawPath(path, paint);
		}
		paint.setPathEffect(null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		XYMultipleSeriesRenderer r = renderer;
		if (!(r.panX || r.panY || r.zoomX || r.zoomY)) return super.onTouchEvent(e);
		if (r.inScroll && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpacing = spacing(e);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int rest = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(rest);
			lastY = e.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() > 1) {
				float spacing = spacing(e);
				if ((r.zoomX || r.zoomY) && lastSpacing > 10 && spacing > 10 && spacing != lastSpacing)
					zoom(spacing / lastSpacing, r.zoomX, r.zoomY, ((e.getX(0) + e.getX(1)) / 2 - plot.left) / plot.width(),
							(plot.bottom - (e.getY(0) + e.getY(1)) / 2) / plot.height(), pinchZoomListeners);
				lastSpacing = spacing;
			} else if ((r.panX || r.panY) && (e.getX() != lastX || e.getY() != lastY)) {
				pan(e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		}
		// With clicks enabled the touch also reaches the view's own click handling, or its parent when the view is not clickable.
		return !r.isClickEnabled() || super.onTouchEvent(e);
	}

	private static float spacing(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private void pan(float dx, float dy) {
		XYMultipleSeriesRenderer r = renderer;
		for (int scale = 0; scale < r.getScalesCount(); scale++) {
			double[] range = range(scale);
			if (r.panX) shift(range, 0, -(double) dx / plot.width() * (range[1] - range[0]), r.panLimits);
			if (r.panY) shift(range, 2, (double) dy / plot.height() * (range[3] - range[2]), r.panLimits);
			r.setRange(range, scale);
		}
		for (PanListener listener : panListeners)
			listener.panApplied();
		invalidate();
	}

	private static void shift(double[] range, int k, double d, double[] limits) {
		if (limits != null) d = Math.max(limits[k] - range[k], Math.min(limits[k + 1] - range[k + 1], d));
		range[k] += d;
		range[k + 1] += d;
	}

	/** Divides the enabled axes' spans by rate around the point at fractions fx, fy of the plot. */
	private void zoom(float rate, boolean zoomX, boolean zoomY, float fx, float fy, List<ZoomListener> listeners) {
		XYMultipleSeriesRenderer r = renderer;
		for (int scale = 0; scale < r.getScalesCount(); scale++) {
			double[] range = range(scale);
			if (zoomX) scale(range, 0, rate, fx, r.zoomLimits);
			if (zoomY) scale(range, 2, rate, fy, r.zoomLimits);
			r.setRange(range, scale);
		}
		ZoomEvent event = new ZoomEvent(rate);
		for (ZoomListener listener : new ArrayList<ZoomListener>(listeners))
			listener.zoomApplied(event);
		invalidate();
	}

	private static void scale(double[] range, int k, double rate, double f, double[] limits) {
		double anchor = range[k] + f * (range[k + 1] - range[k]);
		range[k] = anchor - (anchor - range[k]) / rate;
		range[k + 1] = anchor + (range[k + 1] - anchor) / rate;
		if (limits != null) {
			range[k] = Math.max(range[k], limits[k]);
			range[k + 1] = Math.min(range[k + 1], limits[k + 1]);
		}
	}
}
