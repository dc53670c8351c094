/*
 * Handles the PROTOCOL_SEARCH reply. A reply of "OK" leads back to requestPid0101 with the same
 * restartPid flag. Any other reply shows the unable-to-connect error, hides the start progress bar
 * and resets scanState.
 */
package se.lorbevik.icardtc;

import android.util.Log;
import android.view.View;

class ProtocolSearchResultTask implements Runnable {
    final ICarDTCMainActivity activity;
    private final boolean restartPid;
    ProtocolSearchResultTask(ICarDTCMainActivity activity, boolean restartPid) { this.activity = activity; this.restartPid = restartPid; }
    @Override
    public void run() {
        // equals is used, so only a reply of exactly "OK" counts; any other text fails.
        if (activity.dataModel.getResponse(ObdCommand.PROTOCOL_SEARCH).equals("OK")) { // Protocol search done, do initialization again
            Log.e("ICAR_DTC_MAIN", "PROTOCOL INIT SUCCEEDED! TRY PID0101 AGAIN...");
            activity.requestPid0101(restartPid);
        } else { // Protocol search FAIL!
            Log.e("ICAR_DTC_MAIN", "PROTOCOL SEARCH DIDN'T RESPOND... STOP AND FAIL");
            activity.showConnectError(activity.getString(R.string.unable_to_connect));
            Log.d("devlog", "2");
            activity.startProgressBar.setVisibility(View.GONE);
            activity.scanState = 0;
        }
    }
}
