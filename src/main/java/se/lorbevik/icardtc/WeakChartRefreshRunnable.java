package se.lorbevik.icardtc;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Refreshes the value display every 500 ms. The graph is held weakly, so a pending post does not
 * keep the graph in memory.
 */
final class WeakChartRefreshRunnable implements Runnable {
    @Override public void run() {

        LogGraph graph = (LogGraph) chartRef.get();

        // The loop stops once the graph is collected, has no data model, or has exiting set.
        if (graph != null && graph.dataModel != null && !graph.dataModel.exiting) {

            if(chartRef != null) {

                handler.postDelayed(this, 500); // Relaunch again (after 500ms)
                graph.updateValueDisplay();    // Update the display

                // Check if a series is selected
                if (graph.selectedSeries != -1) {

                    // Color the value text with the selected series color
                    graph.valueText.setTextColor(graph.seriesColors[graph.selectedSeries]);

                    // The dropdown position indexes seriesChecked, so the dropdown order must
                    // match the series order.
                    if (graph.valueSpinner.getAdapter().getCount() > 0) {

                        // Update the series index for the dropdown menu if the field is still selected
                        if (graph.seriesChecked[graph.valueSpinner.getSelectedItemPosition()])
                            graph.selectedSeries = graph.valueSpinner.getSelectedItemPosition();

                    }

                }

            }

        }

    }

    // Constructor
    WeakChartRefreshRunnable(LogGraph graph, Handler handler) {
        this.handler = handler;
        chartRef = new WeakReference(graph);
    }

    private final Handler handler;

    // Weak reference to the graph
    private final WeakReference chartRef;

}
