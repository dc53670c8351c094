/*
 * While the data model's mode is 6, shows a once-per-second countdown in the battery-log
 * controller's progress dialog and lowers the shared secondsLeft on each tick. When the count hits
 * zero with extendedLog set, it switches the dialog to the done title, then reposts itself every
 * 1000 ms.
 */
package se.lorbevik.icardtc;

import android.os.Handler;

class CountdownRunnable implements Runnable {
    @Override
    public void run() {

        // This check is the only exit: once mode leaves 6, nothing is reposted and the loop ends.
        if(holder.dataModel.mode == 6) {

            // With secondsLeft at 3, the ticks show 3, 2 and 1; at 0 this branch is skipped.
            if (holder.progressDialog != null && holder.secondsLeft > 0) {

                holder.progressDialog.setTitle(title);
                holder.progressDialog.setMessage(holder.dataModel.context.getText(R.string.battery_log_mesure) + " " + holder.secondsLeft
                        + " " + holder.dataModel.context.getText(R.string.battery_log_secs_left));

                // Update the number of seconds until the countdown has ended
                holder.secondsLeft--;

            } else if (holder.secondsLeft == 0 && holder.extendedLog) {

                // At zero this runs on every later tick and sets the same text again.
                holder.progressDialog.setTitle(doneTitle);
                holder.progressDialog.setMessage(doneTitle + "...");

            }

            // Post the next update
            handler.postDelayed(this, 1000);

        }

    }

    // Used for updating the progress dialog
    private final String title, doneTitle;
    private final Handler handler;

    // Constructor
    CountdownRunnable(BatteryLogController parent, String waitForBatteryBlackout, String batteryLogMeasuring, Handler handler) {
        holder = parent;
        title = waitForBatteryBlackout;
        doneTitle = batteryLogMeasuring;
        this.handler = handler;
    }

    // Reference to the parent class
    final BatteryLogController holder;

}
