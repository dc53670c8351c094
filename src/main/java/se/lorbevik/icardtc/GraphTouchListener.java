/*
 * Touch handler for a log graph that holds back background loading while a finger is down and, on
 * release, triggers either a zoom reload or a pan update. A down event cancels any running reducer
 * task, hides the loading bar and sets loadSuspended. An up event clears loadSuspended, then calls
 * onZoomChanged when reducerIdle is set, or onPan when the graph is built. It returns false so the
 * view's own handling still receives each event.
 */
package se.lorbevik.icardtc;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class GraphTouchListener implements View.OnTouchListener {
	final LogGraph graph;
	GraphTouchListener(LogGraph graph) {
		this.graph = graph;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (graph.reducer != null) {
					graph.reducer.cancel(true);
					graph.reducing = false;
					if (graph.loadingBar != null) {
						graph.loadingBar.setVisibility(View.INVISIBLE);
					}
					Log.e("LogGraf", "Touch down cancel reduceTask! ");
				}
				if(graph.hasSeries) {
					Log.e("touch", "Event down");
					graph.loadSuspended = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if(graph.hasSeries) {
					graph.loadSuspended = false;
					Log.e("touch", "Event up, zoom:" + graph.reducerIdle);
					if(graph.reducerIdle) {
						Log.e("touch", "Event up zoom");
						graph.onZoomChanged();
					} else if(graph.graphBuilt) {
						Log.e("touch", "Event up pan");
						graph.onPan();
					}
					// reducerIdle is cleared after each release, so the next release only zooms if
					// something sets the flag again.
					graph.reducerIdle = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if(graph.hasSeries) {
					Log.e("touch", "Event move, zoom: "+ graph.reducerIdle);
				}
				break;
		}
		return false;
	}
}
