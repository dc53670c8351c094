/*
 * Handles touches on the chart. A press records its x position and switches the graph between
 * paused and running, using the play button's visibility as the paused state.
 */
package se.lorbevik.icardtc;

import android.view.MotionEvent;
import android.view.View;

class ChartTouchListener implements View.OnTouchListener {
	final GraphPanel panel;

	ChartTouchListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			panel.downXValue = event.getX();
			// A hidden play button while updating means the graph is running, so the press pauses
			// it. A visible play button means the graph is paused, so the press resumes it.
			if (panel.updating && panel.playButton.getVisibility() == View.GONE)
				panel.pauseGraph();
			else if (panel.playButton.getVisibility() == View.VISIBLE)
				panel.resumeGraph();
		}
		if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			// Stores the release x coordinate, not a y value, in downYValue.
			panel.downYValue = event.getX();
		}
		// Returning false leaves the event unconsumed, so the chart's own pan and zoom handling
		// still receives it.
		return false;
	}
}
