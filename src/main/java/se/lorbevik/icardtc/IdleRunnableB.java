/*
 * Runnable with an empty run body; running it has no effect.
 */
package se.lorbevik.icardtc;

class IdleRunnableB implements Runnable {
    final ICarDTCMainActivity activity;
    IdleRunnableB(ICarDTCMainActivity a) {
        this.activity = a;
    }
    public void run() {

    }
}
