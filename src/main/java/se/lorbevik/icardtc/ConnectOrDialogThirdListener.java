/*
 * Uses the same click rule as the other connect listeners: state 3 on the static mCommService
 * calls onConnectPressed, and anything else, a null service included, shows dialog 2.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ConnectOrDialogThirdListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ConnectOrDialogThirdListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
        // Testing for null first lets && skip getState when no service exists.
        if (ICarDTCMainActivity.mCommService != null && ICarDTCMainActivity.mCommService.getState() == 3) {
            activity.onConnectPressed();
        } else {
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 2);
            activity.startActivity(startDialogIntent);
        }
    }
}
