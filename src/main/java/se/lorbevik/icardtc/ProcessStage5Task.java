/*
 * Fifth pid-support stage. A failed reply repeats requestPidSupport80; success calls
 * requestPidSupportA0 when support01A0 is set, otherwise onPidSupportRead.
 */
package se.lorbevik.icardtc;

class ProcessStage5Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage5Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk()) { activity.requestPidSupport80(); } else {
            if (activity.dataModel.support01A0) { activity.requestPidSupportA0(); } else { activity.onPidSupportRead(); }
        }
    }
}
