package se.lorbevik.icardtc;

/**
 * Last stage. It repeats C0 on failure, counting the tries in scanState as the scan's other reads
 * do; after two repeats, as on success, it ends in onPidSupportRead.
 */
class ProcessStage7Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage7Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk() && activity.scanState < 2) { activity.scanState++; activity.requestPidSupportC0(); } else {
            activity.scanState = 0;
            activity.onPidSupportRead(); // Final stage
        }
    }
}
