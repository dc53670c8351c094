package se.lorbevik.icardtc;

/**
 * Posted to the UI thread, so requestPid0101 runs there.
 */
class Send0101Runnable implements Runnable {
    final ReconnectTimer parent;

    Send0101Runnable(ReconnectTimer parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        ICarDTCMainActivity.logToFile("sending 0101");
        parent.activity.requestPid0101(true);
    }

}
