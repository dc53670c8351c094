/*
 * Handles the GET_PROTOCOL reply that Pid0101ResultTask, its owner, queues on a reconnect. With no
 * protocol, it retries through identifyProtocol(false), then shows an error and clears the
 * disconnect-pending flag and reconnectRequested. With a protocol, and tab 1 or page 2 showing, it
 * restarts realtime and starts PidPollTask after 1000 ms.
 */
package se.lorbevik.icardtc;

import android.os.Handler;
import android.util.Log;

class ProtocolFoundTask implements Runnable {
    final Pid0101ResultTask owner;
    ProtocolFoundTask(Pid0101ResultTask owner) { this.owner = owner; }
    @Override
    public void run() {
        if (owner.activity.dataModel.getProtocol() == 0) { // NO PROTOCOL FOUND! FATAL ERROR!
            // Up to two retries go through identifyProtocol(false) before the error is shown.
            if (owner.activity.scanState >= 2) {
                owner.activity.showConnectError(owner.activity.getString(R.string.no_protocol_found));
                Log.e("ICAR_DTC_MAIN", "NO PROTOCOL FOUND! FATAL ERROR!");
                owner.activity.scanState = 0;
                ICarDTCMainActivity.setDisconnectPending(false, "sendpid0101");
                owner.activity.reconnectRequested = false;
            } else { // Try again
                owner.activity.scanState++;
                owner.activity.identifyProtocol(false);
            }
        } else { // Protocol found
            Log.e("ICAR_DTC_MAIN", "PROTOCOL FOUND!");
            owner.activity.scanState = 0;
            if (owner.activity.tabHost.getCurrentTab() == 1 || ICarDTCMainActivity.currentPage == 2) {
                owner.activity.startRealtime();
                ICarDTCMainActivity.realtimeView.chartHelper.enabled = true;
                // A new Handler is stored in logPanelHandler, and PidPollTask reposts itself
                // through that field.
                owner.activity.logPanelHandler = new Handler();
                owner.activity.logPanelHandler.postDelayed(new PidPollTask(this), 1000);
            }
            // The disconnect-pending flag is cleared whether or not realtime was restarted.
            ICarDTCMainActivity.setDisconnectPending(false, "snedpid0101s");
        }
    }
};
