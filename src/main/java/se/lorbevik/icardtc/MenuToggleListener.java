/*
 * Toggles the graph screen's menu button group between shown and hidden on each click. While the
 * group is open, the menu button gets a flat dark background; when it is closed, the button gets
 * its normal bar drawable back.
 */
package se.lorbevik.icardtc;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class MenuToggleListener implements View.OnClickListener {
	final GraphPanel panel;
	private final View grafScreenLayout;

	MenuToggleListener(GraphPanel graphpanel, View view) {
		panel = graphpanel;
		grafScreenLayout = view;
	}

	@Override
	public void onClick(View v) {
		// The button group is looked up in the screen layout given at construction, while the menu
		// button is found in the panel's graphContainer.
		LinearLayout layoutMenuButtons = (LinearLayout) grafScreenLayout
				.findViewById(R.id.menu_grp);
		ImageView menuBtn = (ImageView) panel.graphContainer.findViewById(R.id.menuBtn);
		if (layoutMenuButtons.getVisibility() == View.GONE) {
			layoutMenuButtons.setVisibility(View.VISIBLE);
			menuBtn.setBackgroundColor(Color.argb(255, 30, 30, 30));
		} else {
			layoutMenuButtons.setVisibility(View.GONE);
			menuBtn.setBackgroundResource(R.drawable.bg_btn_bar);
		}
		// Asks for a redraw of the whole screen layout after the visibility change.
		grafScreenLayout.invalidate();
	}
}
