/*
 * Click handler that shows or hides the zoom button row inside the given layout, switches the
 * toggle button's background between its pressed and normal drawables to match, and then redraws
 * the chart.
 */
package se.lorbevik.icardtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class ZoomButtonClickListener implements View.OnClickListener {
	final LogGraph graph;

	private final LinearLayout layout;
	ZoomButtonClickListener(LogGraph graph, LinearLayout layout) {
		this.graph = graph;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		LinearLayout zoombtndiv = (LinearLayout) layout.findViewById(R.id.zoom_btns);
		ImageView zoombtn = (ImageView) layout.findViewById(R.id.zoomBtns);
		// Only GONE counts as hidden here; an INVISIBLE row is treated as shown and is set to
		// GONE.
		if (zoombtndiv.getVisibility() == View.GONE) {
			zoombtndiv.setVisibility(View.VISIBLE);
			zoombtn.setBackgroundResource(R.drawable.bg_btn_bar_transp_pressed);
		} else {
			zoombtndiv.setVisibility(View.GONE);
			zoombtn.setBackgroundResource(R.drawable.bg_btn_bar_transp);
		}
		graph.chartView.invalidate();
	}
}
