/*
 * Runnable whose run method has an empty body, so running it does nothing.
 */
package se.lorbevik.icardtc;

class IdleRunnableA implements Runnable {
    final ICarDTCMainActivity activity;
    IdleRunnableA(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void run() {

    }
}
