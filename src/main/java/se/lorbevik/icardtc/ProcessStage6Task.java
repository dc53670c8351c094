/*
 * Sixth pid-support stage. A failed reply repeats requestPidSupportA0; success calls
 * requestPidSupportC0 when support01C0 is set, otherwise onPidSupportRead.
 */
package se.lorbevik.icardtc;

class ProcessStage6Task implements Runnable {
    final ICarDTCMainActivity activity;
    ProcessStage6Task(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (!activity.dataModel.isResponseOk()) { activity.requestPidSupportA0(); } else {
            if (activity.dataModel.support01C0) { activity.requestPidSupportC0(); } else { activity.onPidSupportRead(); }
        }
    }
}
