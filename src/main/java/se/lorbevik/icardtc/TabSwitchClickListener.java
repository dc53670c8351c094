package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * Shows the PID list dialog, or in connection states 1 and 3 switches back
 * to the fallback tab and shows dialog 13.
 */
class TabSwitchClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    TabSwitchClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    @Override
    public void onClick(View v) {
        if (activity.dataModel.mode == 1 || activity.dataModel.mode == 3) {
            // In states 1 and 3 the tabs are moved to fallbackTab before dialog 13 opens, which is
            // started without a result. Other states show the PID list.
            activity.tabHost.setCurrentTab(activity.fallbackTab);
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 13);
            activity.startActivity(startDialogIntent);
        } else {
            activity.showPidListDialog(true, 1, true, true, true);
        }
    }
}
