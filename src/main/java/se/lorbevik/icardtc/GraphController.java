/*
 * Draws up to five achartengine line charts, one per slot 0 to 4, each drawing the matching series
 * held in the shared DataModel.graphSeries. createChart builds a slot's dataset, renderer and
 * view, and it must run for a slot before refreshChart, which dereferences that slot's dataset and
 * renderer. refreshChart swaps in a new chart view and sets its axis range from an autozoom scan,
 * the pid's declared limits, DataModel min and max values, or fixed ranges for extra sensors. It
 * also records a time marker every ten seconds of DataModel.elapsedMillis. reset clears flags,
 * markers and series data but keeps the renderers.
 */
package se.lorbevik.icardtc;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphController {

    /**
     * X positions of the last touch down and touch up on any chart, written by
     * GraphTouchListener2.
     */
    protected float touchDownX;
    protected float touchUpX;

    private int densityScale;

    private DataModel dataModel = null;
    /**
     * Per-slot arrays indexed by chart position 0 to 4; a position of 5 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public GraphicalView[] charts = new GraphicalView[5];
    private XYMultipleSeriesDataset[] datasets = new XYMultipleSeriesDataset[5];
    private XYMultipleSeriesRenderer[] renderers = new XYMultipleSeriesRenderer[5];

    /**
     * createChart skips a slot whose flag is true; reset sets every flag back to false.
     */
    public boolean chartCreated[] = new boolean[5];
    private int seriesColors[] = new int[5];

    /**
     * SeriesMarker entries added by refreshChart; reset replaces the list with a new empty one.
     */
    private ArrayList markers = new ArrayList();
    public boolean disabled = false;
    public boolean dirty = false;

    public boolean enabled = true;
    public boolean visible = true;
    /**
     * Seconds counted by refreshChart, raised by 10 each time DataModel.elapsedMillis has reached
     * 10000.
     */
    private int elapsedTime = 0;
    private int markerCount = 0;
    private int xCounter = 0;
    private int yCounter = 0;
    /**
     * Item count of series 0 at the previous marker check, so a marker is added only when that
     * series has grown since.
     */
    private int lastItemCount = 0;
    private boolean autoZoom = false;
    /**
     * Newest Y value seen by autozoom, per slot. A slot's series is rescanned only when its newest
     * value differs from this.
     */
    float[] lastYValue = {10000, 10000, 10000, 10000, 10000};
    public int selectedIndex = 0;
    private int counter;

    /**
     * One listener instance is shared by every chart view, so all charts write the same touch
     * fields.
     */
    private View.OnTouchListener touchListener = new GraphTouchListener2(this);
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    /**
     * Only the data model is kept; the context and view arguments are not stored.
     */
    public GraphController(Context context, DataModel dataModel, View v) {
        this.dataModel = dataModel;
    }

    public void createChart(LinearLayout insertedLayout, int position) {
        DisplayMetrics displayMetrics = insertedLayout.getContext()
                .getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        // Maps screen density to the line width in pixels: low 2, medium 3, high 4, anything else
        // 3.
        switch ( density )
        {
            case DisplayMetrics.DENSITY_LOW:
                densityScale = 2;
                Log.d("layoutchoice", "density low");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityScale = 3;
                Log.d("layoutchoice", "density medium");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityScale = 4;
                Log.d("layoutchoice", "density high");
                break;
            default:
                densityScale = 3;
                Log.d("layoutchoice", "density default");
        }
        // These checks run after the switch and override it: above HIGH (240 dpi) gives 6 and
        // above 400 gives 9, e.g. 480 dpi falls to default 3, then 6, then 9.
        if (density > DisplayMetrics.DENSITY_HIGH)
        {
            densityScale = 6;
            Log.d("layoutchoice", "density xhigh");
        }

        // Compensation for very high PPIs
        if (density > 400)
        {
            densityScale = 9;
            Log.d("layoutchoice", "density xxhigh");
        }

        if (!chartCreated[position] && !disabled) {
            datasets[position] = new XYMultipleSeriesDataset();
            // Five Y scales, so refreshChart can pass the slot position 0 to 4 as the scale index.
            renderers[position] = new XYMultipleSeriesRenderer(5);
            renderers[position].setMargins(new int[]{0,0,0,0});
            renderers[position].setYAxisMin(0);
            renderers[position].setXAxisMin(1);
            renderers[position].setXAxisMax(100);
            renderers[position].setShowGrid(false);
            renderers[position].setGridColor(Color.argb(255, 72, 81, 84));
            renderers[position].setAxesColor(Color.TRANSPARENT);
            renderers[position].setShowLabels(false);
            renderers[position].setShowLegend(false);

            XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
            renderers[position].setYAxisMax(10000);

            // All five colors are filled on each build, and only the entry for this slot is used
            // below.
            seriesColors[0] =  Color.rgb(255, 255, 255);
            seriesColors[1] =  Color.rgb(255, 118, 0);//orange
            seriesColors[2] =  Color.rgb(255, 0, 255);
            seriesColors[3] =  Color.rgb(255, 255, 0);
            seriesColors[4] =  Color.rgb(0, 106, 255);

            xyRenderer.setColor(seriesColors[position]);

            // The chart draws DataModel's series object for this slot directly, so points appended
            // there appear on the next redraw.
            datasets[position].addSeries(dataModel.graphSeries.get(position));

            xyRenderer.setLineWidth(densityScale);

            renderers[position].addSeriesRenderer(xyRenderer);

            renderers[position].setApplyBackgroundColor(true);
            renderers[position].setBackgroundColor(Color.TRANSPARENT);

            // The inserted layout must contain R.id.generalGraph, or graphLayout is null and
            // addView throws.
            LinearLayout graphLayout = (LinearLayout) insertedLayout
                    .findViewById(R.id.generalGraph);
            charts[position] = ChartFactory.getLineChartView(
                    insertedLayout.getContext().getApplicationContext(),
                    datasets[position], renderers[position]);

            graphLayout.addView(charts[position]);
            charts[position].setOnTouchListener(touchListener);

            renderers[position].setClickEnabled(true);
            renderers[position].setInScroll(true);
        }
    }

    public void refreshChart(View v, int position) {
        if (disabled) {
            return;
        }

        // Each refresh drops the old view and builds a new chart view over the same dataset and
        // renderer, so the touch listener has to be attached again.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.generalGraph);
        layout.removeAllViews();

        charts[position] = ChartFactory.getLineChartView(v.getContext().getApplicationContext(), datasets[position], renderers[position]);

        layout.addView(charts[position]);
        charts[position].setOnTouchListener(touchListener);

        if (autoZoom) {

            // Start values for the min/max search. They stay at 10000 and -10000 when the series
            // is not rescanned; then the Y range from the last scan stays and only X moves on.
            float minSeries = 10000;
            float maxSeries = -10000;

            // Search the series for the current min and max values, only when the latest value has changed
            if (dataModel.graphSeries.size() > position && dataModel.graphSeries.get(position).getItemCount() - 1 > 0) {

                if (dataModel.graphSeries.get(position).getY(dataModel.graphSeries.get(position).getItemCount() - 1) != lastYValue[position]) {
                    // new items found; loop through and find the current range for new min and max values
                    for (int index=0; index < dataModel.graphSeries.get(position).getItemCount(); index++) {
                        if (dataModel.graphSeries.get(position).getY(index) > maxSeries) {
                            maxSeries = (float) dataModel.graphSeries.get(position).getY(index);
                        }
                        if (dataModel.graphSeries.get(position).getY(index) < minSeries) {
                            minSeries = (float) dataModel.graphSeries.get(position).getY(index);
                        }
                    }
                }

                lastYValue[position] = (float) dataModel.graphSeries.get(position).getY(dataModel.graphSeries.get(position).getItemCount() - 1);
            }

            Log.e("zoom", "Autozoom pos: " + position);
            // Min above max happens only when no rescan ran; then just the X window slides to the
            // last 100 items, e.g. 250 items gives 150..250, and Y keeps its last range.
            if (minSeries > maxSeries) {
                renderers[position].setXAxisMin(dataModel.graphSeries.get(position).getItemCount() - 100, position);
                renderers[position].setXAxisMax(dataModel.graphSeries.get(position).getItemCount(), position);
            }
            else if (minSeries <= 0) {
                // vertical axis goes down
                renderers[position].setRange(new double[]{dataModel.graphSeries.get(position).getItemCount() - 100, dataModel.graphSeries.get(position).getItemCount(), minSeries * 1.08, maxSeries * 1.08}, position);
            }
            else {
                // A positive minimum is padded 8% down and the maximum 8% up, e.g. 20..50 gives
                // 18.4..54; in the branch above a minimum at or below zero is scaled by 1.08 too,
                // e.g. -5..50 gives -5.4..54.
                renderers[position].setRange(new double[]{dataModel.graphSeries.get(position).getItemCount() - 100, dataModel.graphSeries.get(position).getItemCount(), minSeries * 0.92, maxSeries * 1.08}, position);
            }

        }
        else {
            // not autozoom. If pid has min and max declared use them, else make up some values

            PidInfo currentPid = new PidInfo();
            // if this is a real pid, we have info on it...
            if (position < dataModel.pidNumbers.size()) {
                // Slots below the pid count are real pids: pidNumbers holds, for this slot, the
                // key into DataModel.pids.
                currentPid = dataModel.pids.get(dataModel.pidNumbers.get(position));

                // -999999 in either bound means no declared range; only with both set does the
                // slot get X 0..100 and the pid's own Y limits.
                if( (currentPid.maxValue != -999999) && (currentPid.minValue != -999999) ) {
                    // pid range has been defined
                    renderers[position].setYAxisMin(currentPid.minValue, position);
                    renderers[position].setYAxisMax(currentPid.maxValue, position);
                    renderers[position].setXAxisMin(0, position);
                    renderers[position].setXAxisMax(100, position);
                    Log.e("zoom", "DB pos: " + position);
                }
                else {
                    // pid range not defined - calculate our own
                    if ( dataModel.minValues[position] <= 0) {
                        // if minimum value falls below zero, scale accordingly
                        renderers[position].setRange(new double[]{0, 100, dataModel.minValues[position], dataModel.maxValues[position] }, position);
                    }
                    else {
                        // if minimum is above zero, adjust minimum to zero
                        renderers[position].setRange(new double[]{0, 100, 0, dataModel.maxValues[position] }, position);
                    }

                    // All-zero data would give a Y span of zero, so a small -0.2..1 range is used
                    // instead.
                    if( (dataModel.minValues[position] == 0) && (dataModel.maxValues[position] == 0) ) {
                        renderers[position].setRange(new double[]{0, 100, -0.2, 1 }, position);
                    }

                    // The range calls here run in order, so a later match replaces an earlier one.
                    // Equal min and max other than 0 gives 0..1.5×max, e.g. 40 gives 0..60.
                    else if (dataModel.minValues[position] == dataModel.maxValues[position]) {
                        renderers[position].setRange(new double[]{0, 100, 0, dataModel.maxValues[position] * 1.5 }, position);
                    }
                }

            }
            else {
                // this is a battery/consumption graph
                Log.e("zoom", "battery/cons. pos: " + position);
                Log.e("zoom", "dataModel.selectedExtendedIndexes.size( ): " + dataModel.extraSensors.size() );
                Log.e("zoom", "dataModel.selectedPidsIndexesInList.size( ): " + dataModel.pidNumbers.size() );
                // Slots past the pids index extraSensors by position minus pid count, e.g. 3 pids
                // and slot 4 read entry 1; sensor value 0 gets Y 0..17 and value 1 gets Y 0..50.
                // The size check comes first so get is never called past the end.
                if((dataModel.pidNumbers.size() + dataModel.extraSensors.size()) > position && dataModel.extraSensors.get(position - dataModel.pidNumbers.size()) == 0)
                {
                    renderers[position].setYAxisMin(0, position);
                    renderers[position].setYAxisMax(17, position);
                    renderers[position].setXAxisMin(0, position);
                    renderers[position].setXAxisMax(100, position);
                }

                if((dataModel.pidNumbers.size() + dataModel.extraSensors.size()) > position && dataModel.extraSensors.get(position - dataModel.pidNumbers.size()) == 1)
                {
                    renderers[position].setYAxisMin(0, position);
                    renderers[position].setYAxisMax(50, position);
                    renderers[position].setXAxisMin(0, position);
                    renderers[position].setXAxisMax(100, position);
                }
            }
        }

        // Tracking markers
        if(dataModel.elapsedMillis >= 10000) {
            dataModel.elapsedMillis = 0;
            elapsedTime +=10;

            // Markers always follow series 0, whichever slot is being refreshed; index is that
            // series' item count at this moment.
            if(dataModel.graphSeries.get(0).getItemCount() - lastItemCount > 0) {
                SeriesMarker marker = new SeriesMarker(this);
                marker.index = dataModel.graphSeries.get(0).getItemCount();
                marker.time = elapsedTime;
                markers.add(marker);
            }
            lastItemCount = dataModel.graphSeries.get(0).getItemCount();
        }
    }

    /**
     * With chartCreated false the next createChart rebuilds each slot; series still held by built
     * datasets are emptied, and slots never built stay null and are skipped.
     */
    public void reset() {
        counter = 0;
        for( int i = 0; i < chartCreated.length; i++ ) {
            chartCreated[i] = false;
        }
        dirty = false;
        markers = new ArrayList();
        dataModel.resetGraphs();

        for( int i = 0; i < datasets.length; i++ ) {
            if( datasets[i] != null ) {
                if ((datasets[i].getSeriesCount() > 0)) {
                    for (int s = 0; s < datasets[i].getSeriesCount(); s++) {
                        datasets[i].getSeriesAt(s).clear();
                    }
                }
            }
        }
    }
}
