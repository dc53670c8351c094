package se.lorbevik.icardtc;

import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Keeps at least one series selected, so the last checked field can never be switched off.
 */
class ParameterToggleListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Get the number of selected fields
        boolean boolSelected[] = graph.seriesChecked;
        int size = boolSelected.length;
        int cntSelected = 0;

        for (int i = 0; i < size; i++) {
            if (boolSelected[i])
                cntSelected++;
        }

        // A count of one while unchecking is treated as removing the only selected field.
        // Re-checking the button fires this listener again with isChecked true, which takes the
        // select branch below.
        if (cntSelected==1 && !isChecked) {

            // If this is the last checked field, deselection isn't allowed
            buttonView.setChecked(true);

            // Show a message
            Toast.makeText(graph.dataModel.context, graph.dataModel.context.getString(R.string.cannot_deselect_all_parameters), Toast.LENGTH_SHORT).show();

        } else {

            // Redraw the chart
            graph.chartView.invalidate();

            // Select or deselect the series
            if (isChecked)
                graph.selectSeries(toggleButton, colorIndex);
            else
                graph.deselectSeries(toggleButton, colorIndex);
        }

    }

    // Used for accessing the toggle button
    private final ToggleButton toggleButton;
    private final int colorIndex;

    // Constructor
    ParameterToggleListener(LogGraph logGraph, ToggleButton toggleButton, int colorIndex) {
        graph = logGraph;
        this.toggleButton = toggleButton;
        this.colorIndex = colorIndex;
    }

    // Reference to the parent class
    final LogGraph graph;

}
