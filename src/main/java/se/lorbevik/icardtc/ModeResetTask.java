package se.lorbevik.icardtc;

/**
 * Puts the controller into mode 0 when run.
 */
class ModeResetTask implements Runnable {
    final BatteryLogController modeController;
    ModeResetTask(BatteryLogController modeController) {
        this.modeController = modeController;
    }
    @Override public void run() { modeController.setMode(0); }
};
