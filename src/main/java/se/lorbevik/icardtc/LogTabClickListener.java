/*
 * Click handler that selects tab 2 of the activity's tabHost, the tab AtscStatusTask opens for a
 * running log.
 */
package se.lorbevik.icardtc;

import android.view.View;

class LogTabClickListener implements View.OnClickListener {
    final ICarDTCMainActivity activity;
    LogTabClickListener(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.tabHost.setCurrentTab(2); }
};
