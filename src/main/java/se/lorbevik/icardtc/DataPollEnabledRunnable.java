/*
 * Self-rescheduling poll on logPanelHandler that calls updateGraphs(true) every 200 ms while
 * realtime is active; it redraws the data log graph only when charts are enabled, page 2 is
 * showing and at least one PID exists.
 */
package se.lorbevik.icardtc;

class DataPollEnabledRunnable implements Runnable {
    final TabChangeListener parent;

    DataPollEnabledRunnable(TabChangeListener parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.dataModel.updateGraphs(true);
        if(ICarDTCMainActivity.realtimeView.chartHelper.enabled && ICarDTCMainActivity.currentPage == 2 && parent.activity.dataModel.pids.size() > 0){
            ICarDTCMainActivity.dataLogView.updateGraph();
        }
        if(ICarDTCMainActivity.realtimeActive){
            parent.activity.logPanelHandler.postDelayed(this, 200);
        }
    }

}
