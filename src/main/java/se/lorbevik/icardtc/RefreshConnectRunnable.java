/*
 * When run, hides the progress indicator and then starts logging.
 */
package se.lorbevik.icardtc;

class RefreshConnectRunnable implements Runnable {
    final ICarDTCMainActivity activity;

    RefreshConnectRunnable(ICarDTCMainActivity a) {
        this.activity = a;
    }

    public void run() {
        activity.dismissProgress();
        activity.startLogging();
    }
}
