/*
 * Leaves the splash screen when the main flipper exists, is showing child 0 and splashHandled is
 * still false; otherwise it does nothing.
 */
package se.lorbevik.icardtc;

class ViewFlipperCheckRunnable implements Runnable {
    final ICarDTCMainActivity activity;

    ViewFlipperCheckRunnable(ICarDTCMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.mainFlipper!=null && activity.mainFlipper.getDisplayedChild() == 0 && !activity.dataModel.splashHandled){
            activity.exitSplash();
        }
    }
}
