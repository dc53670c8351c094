/*
 * Callback whose run does nothing; the held activity is never used.
 */
package se.lorbevik.icardtc;

class NoOpTask implements Runnable {
    final ICarDTCMainActivity activity;
    NoOpTask(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() { }
};
