/*
 * Handles the MODE02_02 reply. When data came back and freezeDtc holds a code other than P0000, it
 * queues the command of each supported pid, skipping commands that contain the NO_VALUE text.
 * Every path, including an empty reply, NO DATA or a rejected reply, then calls readVin.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class Mode02ReadTask implements Runnable {
    final ICarDTCMainActivity activity;
    Mode02ReadTask(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (activity.dataModel.isResponseOk()) {
            if (!(activity.dataModel.getResponse(ObdCommand.MODE02_02).contains("NO DATA")) && activity.dataModel.getResponse(ObdCommand.MODE02_02).trim().length() != 0) { // Data available
                // An empty freezeDtc, or one containing P0000, skips the queueing.
                if (!(activity.dataModel.freezeDtc.contains("P0000")) && activity.dataModel.freezeDtc.trim().length() > 0) { // A freeze frame DTC was reported
                    // Starts at 1, so the entry at index 0 of supportedPids is never queued.
                    for (int i = 1; i < activity.dataModel.supportedPids.size(); i++) {
                        ObdCommand cmd = ObdCommand.fromCommand(((PidInfo) activity.dataModel.supportedPids.get(i)).command);
                        Log.e("ICAR_DTC_MAIN", "adding 02: " + cmd.getCommand());
                        if (!cmd.getCommand().contains(ObdCommand.NO_VALUE.getCommand())) {
                            ICarDTCMainActivity.commandQueue.schedule(cmd); // Add pid to queue
                        }
                    }
                }
                activity.readVin();
            } else { // No Freeze frame data
                activity.readVin();
            }
        } else { // Could not read freeze frame DTCs
            activity.readVin();
        }
    }
}
