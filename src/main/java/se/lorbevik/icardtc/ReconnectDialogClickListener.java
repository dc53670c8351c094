package se.lorbevik.icardtc;

import android.content.DialogInterface;

class ReconnectDialogClickListener implements DialogInterface.OnClickListener {
    final ICarDTCMainActivity activity;
    ReconnectDialogClickListener(ICarDTCMainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // State and request flag are set before setupInterfaceComm is called, so they are already
        // in place when it runs.
        activity.dataModel.mode = 2;
        activity.dataModel.connectRequested = true;
        activity.setupInterfaceComm(false);

    }
}
