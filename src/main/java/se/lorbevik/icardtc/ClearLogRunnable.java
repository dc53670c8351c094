package se.lorbevik.icardtc;

/**
 * Clears the response buffer and refreshes the status.
 */
class ClearLogRunnable implements Runnable {
    final ICarDTCMainActivity activity;
    ClearLogRunnable(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void run() {
        // With no responseBuffer nothing is cleared and the scan is not finished either.
        if (ICarDTCMainActivity.responseBuffer != null) {
            ICarDTCMainActivity.responseBuffer.received.setLength(0);
            activity.finishScanAll();
        }
    }
}
