/*
 * Posted to the UI thread when a log repair ends: dismisses progress, reloads the log list and
 * then acts as a back press.
 */
package se.lorbevik.icardtc;

class RepairDoneRunnable implements Runnable {
    final LogRepairWriter parent;

    RepairDoneRunnable(LogRepairWriter parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.dismissProgress();
        parent.activity.refreshLogList();
        parent.activity.onBackPressed();
    }
}
