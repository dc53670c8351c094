package se.lorbevik.icardtc;

/**
 * The freeze frame is read only when the reply was ok and ecuDataFlag is set. Every other
 * case goes straight to the VIN read.
 */
class ProceedAfterStatusTask implements Runnable {
    final ICarDTCMainActivity activity;
    ProceedAfterStatusTask(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        if (activity.dataModel.isResponseOk() && activity.dataModel.ecuDataFlag) {
            activity.readFreezeFrame();
        } else {
            activity.readVin();
        }
    }
}
