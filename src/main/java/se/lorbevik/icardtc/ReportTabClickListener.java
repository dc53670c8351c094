/*
 * Click handler that selects tab 2 of tabHost, the same tab LogTabClickListener selects.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ReportTabClickListener implements View.OnClickListener {
    final ICarDTCMainActivity activity;
    ReportTabClickListener(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.tabHost.setCurrentTab(2); }
}
