/*
 * Handles a click by calling onConnectPressed when the static mCommService reports state 3. In
 * every other case, a null service included, it opens GenericDialogActivity as dialog 2 with no
 * result expected.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

class ConnectOrDialogClickListener implements android.view.View.OnClickListener {
    final ICarDTCMainActivity activity;
    ConnectOrDialogClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void onClick(View v) {
        // Keep the null check first: && short-circuits, so getState is never called while
        // mCommService is null.
        if (ICarDTCMainActivity.mCommService != null && ICarDTCMainActivity.mCommService.getState() == 3) {
            activity.onConnectPressed();
        } else {
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 2);
            // Plain startActivity, so the activity's onActivityResult is not called for dialog 2.
            activity.startActivity(startDialogIntent);
        }
    }
}
