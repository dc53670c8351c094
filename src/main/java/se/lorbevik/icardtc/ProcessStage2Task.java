/*
 * Second pid-support stage. A failed reply repeats requestPidSupport20; success calls
 * requestPidSupport40 when support0140 is set, otherwise onPidSupportRead.
 */
package se.lorbevik.icardtc;

class ProcessStage2Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage2Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk()) { activity.requestPidSupport20(); } else {
            if (activity.dataModel.support0140) { activity.requestPidSupport40(); } else { activity.onPidSupportRead(); }
        }
    }
}
