/*
 * Shows or hides one chart series when its toggle button changes. The index is 1-based, so index 3
 * controls series slot 2. Checking the button restores that slot's color and the drawable
 * btn_logparam_2. Unchecking it paints the series fully transparent and shows the unchecked
 * drawable.
 */
package se.lorbevik.icardtc;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

class ParamCheckListener implements CompoundButton.OnCheckedChangeListener {
	final GraphPanel panel;
	private final ToggleButton toggleButton;
	private final int index;

	ParamCheckListener(GraphPanel graphpanel, int i, ToggleButton togglebutton) {
		panel = graphpanel;
		index = i;
		toggleButton = togglebutton;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		panel.chartView.invalidate();
		if (ischecked) {
			panel.seriesVisible[index - 1] = true;
			panel.renderer.getSeriesRendererAt(index - 1).setColor(panel.seriesColors[index - 1]);
			// The drawable is resolved by name at runtime. getIdentifier returns 0 when no
			// drawable has that name.
			int drawableid = panel.graphContainer.getResources().getIdentifier("btn_logparam_" + (index - 1), "drawable", "se.lorbevik.icardtc");
			toggleButton.setBackgroundResource(drawableid);
		} else {
			panel.seriesVisible[index - 1] = false;
			// The series is not removed from the renderer. An alpha of 0 only makes its line
			// invisible.
			panel.renderer.getSeriesRendererAt(index - 1).setColor(Color.argb(0, 0, 0, 0));
			toggleButton.setBackgroundResource(R.drawable.btn_logparam_unchecked);
		}
	}
}
