/*
 * Pauses the graph when the user pans the AChartEngine chart, but only while the panel is
 * updating.
 */
package se.lorbevik.icardtc;

import org.achartengine.tools.PanListener;

class ChartPanListener implements PanListener {
	final GraphPanel panel;

	ChartPanListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void panApplied() {
		if (panel.updating)
			panel.pauseGraph();
	}
}
