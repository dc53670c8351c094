/*
 * View click handler that restarts live updating of the GraphPanel graph through resumeGraph.
 */
package se.lorbevik.icardtc;

import android.view.View;

class HideClickListener implements View.OnClickListener {
	final GraphPanel panel;

	HideClickListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onClick(View v) {
		panel.resumeGraph();
	}
}
