/*
 * Reacts to zoom events on the GraphPanel chart. Any zoom pauses the live graph. A zoom reset
 * turns off auto-scaling and sets a Y range for each of the five series slots, then redraws. The
 * range comes from the PID's limits when both are known, or from auto range for other PIDs, or
 * from fixed ranges for extra sensors of type 0 or 1.
 */
package se.lorbevik.icardtc;

import android.util.Log;

import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

class ChartZoomListener implements ZoomListener {
	final GraphPanel panel;

	ChartZoomListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void zoomApplied(ZoomEvent e) {
		int xRange = (int) (panel.renderer.getXAxisMax() - panel.renderer.getXAxisMin());
		panel.dataset.getSeriesAt(0);
		panel.pauseGraph();
	}

	@Override
	public void zoomReset() {
		// autoScale is cleared just before it is tested, so the range block below runs on every
		// reset.
		panel.autoScale = false;
		if(!panel.autoScale) {
			Log.e("zoom", "!autozoom");
			for(int j = 0; j < 5; j++) {
				PidInfo info = new PidInfo();
				// Series indexes below the PID count refer to PIDs. Higher indexes refer to extra
				// sensors, offset by the PID count.
				if(panel.seriesIndexes[j] < panel.store.pidNumbers.size()) {
					info = panel.store.pids.get(panel.store.pidNumbers.get(panel.seriesIndexes[j]));
					// -999999 marks an unset limit. A fixed range is used only when both the max
					// and the min are set.
					if (info.maxValue != -999999 && info.minValue != -999999) {
						Log.e("zoom", "pidInfo: " + j);
						panel.setFixedYRange(j, (float)info.maxValue, (float)info.minValue);
					} else {
						panel.setAutoYRange(panel.seriesIndexes[j]);
					}
				} else {
					// Example: with 4 PIDs, series index 5 reads extraSensors entry 1. Type 0 gets
					// Y 0 to 17, and type 1 below gets Y 0 to 50. Both get X 0 to 100. Other
					// sensor types keep their current ranges.
					if(panel.store.extraSensors.size() > panel.seriesIndexes[j] - panel.store.pidNumbers.size() && panel.store.extraSensors.get(panel.seriesIndexes[j] - panel.store.pidNumbers.size()).intValue() == 0) {
						panel.renderer.setYAxisMin(0.0D, panel.seriesIndexes[j]);
						panel.renderer.setYAxisMax(17D, panel.seriesIndexes[j]);
						panel.renderer.setXAxisMin(0.0D, panel.seriesIndexes[j]);
						panel.renderer.setXAxisMax(100D, panel.seriesIndexes[j]);
					}
					if(panel.store.extraSensors.size() > panel.seriesIndexes[j] - panel.store.pidNumbers.size() && panel.store.extraSensors.get(panel.seriesIndexes[j] - panel.store.pidNumbers.size()).intValue() == 1) {
						panel.renderer.setYAxisMin(0.0D, panel.seriesIndexes[j]);
						panel.renderer.setYAxisMax(50D, panel.seriesIndexes[j]);
						panel.renderer.setXAxisMin(0.0D, panel.seriesIndexes[j]);
						panel.renderer.setXAxisMax(100D, panel.seriesIndexes[j]);
					}
				}
			}
		}				
		panel.updateGraph();
	}
}
