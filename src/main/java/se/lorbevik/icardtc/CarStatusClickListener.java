package se.lorbevik.icardtc;

import android.content.Intent;
import android.view.View;

/**
 * Calls onConnectPressed when the service is in state 3, otherwise shows dialog 2.
 */
class CarStatusClickListener implements View.OnClickListener {
    final ICarDTCMainActivity activity;

    CarStatusClickListener(ICarDTCMainActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // Keep the null check before getState: && short-circuits, so a null mCommService goes to
        // dialog 2 instead of throwing.
        if (ICarDTCMainActivity.mCommService != null && ICarDTCMainActivity.mCommService.getState() == 3) {
            activity.onConnectPressed();
        } else {
            Intent startDialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 2);
            activity.startActivity(startDialogIntent);
        }
    }
}
