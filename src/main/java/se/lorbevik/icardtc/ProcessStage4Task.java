/*
 * Fourth pid-support stage. A failed reply repeats requestPidSupport60; success calls
 * requestPidSupport80 when support0180 is set, otherwise onPidSupportRead.
 */
package se.lorbevik.icardtc;

class ProcessStage4Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage4Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk()) { activity.requestPidSupport60(); } else {
            if (activity.dataModel.support0180) { activity.requestPidSupport80(); } else { activity.onPidSupportRead(); }
        }
    }
}
