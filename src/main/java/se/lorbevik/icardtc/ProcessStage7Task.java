package se.lorbevik.icardtc;

/**
 * Last stage. It repeats C0 on failure, otherwise always ends in onPidSupportRead.
 */
class ProcessStage7Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage7Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk()) { activity.requestPidSupportC0(); } else {
            activity.onPidSupportRead(); // Final stage
        }
    }
}
