/*
 * Runnable that holds an activity reference and has an empty run method.
 */
package se.lorbevik.icardtc;

class IdleRunnable implements Runnable {
    final ICarDTCMainActivity activity;

    IdleRunnable(ICarDTCMainActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
    }

}
