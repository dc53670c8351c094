/*
 * Runnable whose run method is empty, so executing it changes nothing.
 */
package se.lorbevik.icardtc;

class IdleRunnableC implements Runnable {
    final ICarDTCMainActivity activity;
    IdleRunnableC(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void run() {

    }
}
