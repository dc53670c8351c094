package se.lorbevik.icardtc;

import android.util.Log;

/**
 * Init-path protocol check. It allows up to two retries through identifyProtocol(restartFlag). When
 * restartFlag is false, a found protocol leads to the DTC read and the scan start. When it is
 * true, only scanState is reset.
 */
class ProtocolCheckTask implements Runnable {
    final ICarDTCMainActivity activity;
    private final boolean restartFlag;
    ProtocolCheckTask(ICarDTCMainActivity activity, boolean restartFlag) { this.activity = activity; this.restartFlag = restartFlag; }
    @Override
    public void run() {
        if (activity.dataModel.getProtocol() == 0) { // NO PROTOCOL FOUND! FATAL ERROR!
            if (activity.scanState >= 2) {
                activity.showConnectError(activity.getString(R.string.no_protocol_found));
                Log.e("ICAR_DTC_MAIN", "NO PROTOCOL FOUND! FATAL ERROR!");
                activity.scanState = 0;
            } else { // Try again
                activity.scanState++;
                activity.identifyProtocol(restartFlag);
            }
        } else {
            Log.e("ICAR_DTC_MAIN", "PROTOCOL FOUND!");
            activity.scanState = 0;
            if (!restartFlag) { // Not reconnecting, read the DTCs
                activity.readDtcs();
                activity.dataModel.startScan(activity.dataModel.scanMode);
            }
        }
    }
}
