/*
 * Third pid-support stage. A failed reply repeats requestPidSupport40; success calls
 * requestPidSupport60 when support0160 is set, otherwise onPidSupportRead.
 */
package se.lorbevik.icardtc;

class ProcessStage3Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage3Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk()) { activity.requestPidSupport40(); } else {
            if (activity.dataModel.support0160) { activity.requestPidSupport60(); } else { activity.onPidSupportRead(); }
        }
    }
}
