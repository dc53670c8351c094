/*
 * Handles the PID 0101 reply used to test the link. Success resets scanState and then either
 * queries GET_PROTOCOL, handled by ProtocolFoundTask, or continues init through
 * identifyProtocol(false). A failed protocol search or an early failure retries initProtocol with
 * the same flag. Once scanState reaches 2, the task shows a connect error and resets protocol,
 * mode, status display, tab and reconnect state. ProtocolFoundTask reaches the activity through
 * this task as its owner.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class Pid0101ResultTask implements Runnable {
    final ICarDTCMainActivity activity;
    private final boolean sendProtocolQuery;
    Pid0101ResultTask(ICarDTCMainActivity activity, boolean sendProtocolQuery) { this.activity = activity; this.sendProtocolQuery = sendProtocolQuery; }
    @Override
    public void run() {
        Log.d("sendpid0101", "received answer");
        if (activity.dataModel.isResponseOk()) {
            Log.e("ICAR_DTC_MAIN", "PID 0101 SUCCESSFUL!");
            activity.scanState = 0;
            // On a reconnect the protocol is read with GET_PROTOCOL and handled by
            // ProtocolFoundTask. During init the flow goes on through identifyProtocol(false).
            if (sendProtocolQuery) {
                ICarDTCMainActivity.commandQueue.scheduleWithCallback(ObdCommand.GET_PROTOCOL, new ProtocolFoundTask(this));
            } else { // We are doing an init
                activity.identifyProtocol(false);
            }
        } else if (activity.dataModel.isProtocolSearchFailed()) {
            Log.e("ICAR_DTC_MAIN", "NO RESPONSE! TRY PROTOCOL SEARCH!");
            activity.scanState++;
            activity.initProtocol(sendProtocolQuery);
        } else if (activity.scanState >= 2) {
            Log.e("ICAR_DTC_MAIN", "INIT FAILED! GIVE UP! " + sendProtocolQuery);
            if (!sendProtocolQuery) {
                activity.showConnectError(activity.getString(R.string.unable_to_connect));
            } else {
                activity.showConnectError(activity.getString(R.string.connection_lost_no_data)); // Reconnecting failed
            }
            activity.dataModel.protocol = 0;
            activity.dataModel.mode = 5;
            activity.updateStatusDisplay(0);
            activity.tabHost.setCurrentTab(0);
            // scanState is reset below, so a later attempt again gets two retries.
            ICarDTCMainActivity.setDisconnectPending(false, "sendpid0101fail");
            activity.reconnectRequested = false;
            activity.scanState = 0;
        } else {
            // Try again
            Log.e("ICAR_DTC_MAIN", "NO RESPONSE! TRY INIT WITH PID 0101 AGAIN!");
            activity.scanState++;
            activity.initProtocol(sendProtocolQuery);
        }
    }
};
