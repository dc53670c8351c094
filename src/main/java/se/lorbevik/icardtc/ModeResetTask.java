package se.lorbevik.icardtc;

/**
 * Starts the 8 second measurement (delay 0) when run.
 */
class ModeResetTask implements Runnable {
    final BatteryLogController modeController;
    ModeResetTask(BatteryLogController modeController) {
        this.modeController = modeController;
    }
    @Override public void run() { modeController.startMeasurement(0); }
};
