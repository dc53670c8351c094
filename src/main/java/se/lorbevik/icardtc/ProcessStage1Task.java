package se.lorbevik.icardtc;

/**
 * Stage 1 of the supported-pid scan. A failed reply repeats the 00 request, with no retry limit.
 * Otherwise it moves to 20 if supported, else connects.
 */
class ProcessStage1Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage1Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk()) { // Support check failed, query again
            activity.requestPidSupport00();
        } else { // Normal, query next stage of supported pids
            if (activity.dataModel.support0120) { activity.requestPidSupport20(); } else { activity.onPidSupportRead(); }
        }
    }
}
