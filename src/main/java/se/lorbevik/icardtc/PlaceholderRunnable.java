package se.lorbevik.icardtc;

/**
 * Runs no work; posting it has no effect.
 */
class PlaceholderRunnable implements Runnable {
    final ICarDTCMainActivity activity;

    PlaceholderRunnable(ICarDTCMainActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {

    }

}
