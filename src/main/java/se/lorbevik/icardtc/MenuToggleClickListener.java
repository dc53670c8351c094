package se.lorbevik.icardtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Expands or collapses the menu group and swaps the button background to match.
 */
class MenuToggleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Initialize
        LinearLayout menuGroup = (LinearLayout) menuLayout.findViewById(R.id.menu_grp);
        ImageView button = (ImageView) menuLayout.findViewById(R.id.menuBtn);

        // Only GONE counts as collapsed, so a group that is INVISIBLE is treated as open and is
        // hidden on click.
        if(menuGroup.getVisibility() == View.GONE) {

            // Expand the menu
            menuGroup.setVisibility(View.VISIBLE);

            // The icon should have a dark frame around by now
            button.setBackgroundResource(R.drawable.bg_btn_bar_pressed);

        } else {

            // Collapse the menu
            menuGroup.setVisibility(View.GONE);

            // The icon should look normal now
            button.setBackgroundResource(R.drawable.bg_btn_bar);

        }

        // Redraw the chart
        graph.chartView.invalidate();

    }

    // Used for accessing the menu
    private final LinearLayout menuLayout;

    // Constructor
    MenuToggleClickListener(LogGraph gr, LinearLayout menu) {
        graph = gr;
        menuLayout = menu;
    }

    // Reference to the parent class
    final LogGraph graph;

}
