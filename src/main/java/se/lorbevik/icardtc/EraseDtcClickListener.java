package se.lorbevik.icardtc;

import android.os.Handler;
import android.view.View;

/**
 * An OnClickListener that checks the engine RPM before erasing DTCs.
 */
class EraseDtcClickListener implements android.view.View.OnClickListener {
    /**
     * Set by EraseDtcResultRunnable; the timeout runnable only opens dialog 20 while this is still
     * false.
     */
    boolean rpmResponded;
    final ICarDTCMainActivity activity;
    EraseDtcClickListener(ICarDTCMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Init a progress dialog that shows while the command is running.
        activity.showProgress(activity.getString(R.string.please_wait));

        // Reset the stored RPM value and prepare an RPM request
        activity.dataModel.responses.put(ObdCommand.MODE01_RPM.getCommand().trim(), "-99999.0");
        final ObdCommand rpmCommand = ObdCommand.MODE01_RPM;
        // rpmCommand is the shared MODE01_RPM constant itself, so this zero delay affects every
        // later use of that command.
        rpmCommand.setDelay(0);
        // Must be cleared before the timeout is posted; the timeout is never cancelled and relies
        // on this flag alone.
        rpmResponded = false;

        // Fall back if no RPM response arrives within 5 seconds
        new Handler().postDelayed(new EraseDtcTimeoutRunnable(this), 5000L);

        // Once the RPM response arrives, choose which dialog to show.
        ICarDTCMainActivity.commandQueue.scheduleWithCallback(rpmCommand, new EraseDtcResultRunnable(this));
    }
}
