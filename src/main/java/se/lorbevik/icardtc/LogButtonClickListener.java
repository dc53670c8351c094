package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Opens the log list screen
 */
class LogButtonClickListener implements View.OnClickListener {
	final ICarDTCMainActivity activity;

    LogButtonClickListener(ICarDTCMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Saved logs, DTC saves and snapshots together; for example 0 logs, 0 DTC saves and 1
        // snapshot still opens the list.
        int savedCount = activity.dataModel.dataStore.listLogFiles().length+
                activity.dataModel.countDtcFiles()+
                activity.dataModel.countSnapshots();
        // With no logs at all, dialog type 5 is shown and the tab does not change.
        if(savedCount == 0){
            Intent dialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 5);
            activity.startActivity(dialogIntent);
        }else{
            activity.setPage(1);
            // setCurrentTab(2) fires the tab listener, which runs its log tab branch.
            activity.tabHost.setCurrentTab(2);
            LinearLayout realTabBar = (LinearLayout)activity.findViewById(R.id.tab_log);
            realTabBar.postInvalidate();
        }

    }
}
