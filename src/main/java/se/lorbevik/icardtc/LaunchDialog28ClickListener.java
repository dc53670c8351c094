/*
 * Opens GenericDialogActivity as dialog type 28 on every click, started for a result with request
 * code 4 so the outcome reaches the activity's onActivityResult.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

    /**
     * An OnClickListener that launches dialog 28.
     */
    class LaunchDialog28ClickListener implements android.view.View.OnClickListener {
        final ICarDTCMainActivity activity;
        LaunchDialog28ClickListener(ICarDTCMainActivity a) {
            this.activity = a;
        }
        public void onClick(View v) {
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 28);
            activity.startActivityForResult(startDialogIntent, 4);
        }
    }
