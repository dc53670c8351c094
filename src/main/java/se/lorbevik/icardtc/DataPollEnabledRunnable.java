package se.lorbevik.icardtc;

class DataPollEnabledRunnable implements Runnable {
    final TabChangeListener parent;

    DataPollEnabledRunnable(TabChangeListener parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.dataModel.pollPids(true);
        // Unlike the plain poller, this polls with true, and a refresh also needs a non-empty PID
        // list.
        if(ICarDTCMainActivity.realtimeView.updater.running && parent.activity.dataModel.pidList.size() > 0){
            ICarDTCMainActivity.dataLogView.refresh();
        }
        if(ICarDTCMainActivity.realtimeActive){
            parent.activity.realtimeHandler.postDelayed(this, 200);
        }
    }

}
