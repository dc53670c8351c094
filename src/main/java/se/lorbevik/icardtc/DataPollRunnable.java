package se.lorbevik.icardtc;

class DataPollRunnable implements Runnable {
    final TabChangeListener parent;

    DataPollRunnable(TabChangeListener parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        // Polls with false; refreshes only while the updater runs, and stops reposting once
        // realtime ends.
        parent.activity.dataModel.pollPids(false);
        if(ICarDTCMainActivity.realtimeView.updater.running){
            ICarDTCMainActivity.dataLogView.refresh();
        }
        if(ICarDTCMainActivity.realtimeActive){
            parent.activity.realtimeHandler.postDelayed(this, 200);
        }
    }

}
