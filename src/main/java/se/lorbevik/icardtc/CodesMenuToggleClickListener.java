/*
 * Toggles the codes menu group on each click, with the group's visibility as the only state. A
 * GONE group is shown and its button gets an opaque dark gray background; otherwise the group is
 * hidden and the bar drawable is restored.
 */
package se.lorbevik.icardtc;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An OnClickListener attached to the "codes" menu button.
 */
class CodesMenuToggleClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    CodesMenuToggleClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.menu_grp_codes);
        ImageView imageView = (ImageView) activity.findViewById(R.id.menuBtnCodes);
        // Only GONE counts as closed, so an INVISIBLE group is treated as open and gets hidden.
        if (linearLayout.getVisibility() == View.GONE) {
            linearLayout.setVisibility(View.VISIBLE);
            imageView.setBackgroundColor(Color.argb(255, 30, 30, 30));
        } else {
            linearLayout.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.bg_btn_bar);
        }
    }
}
