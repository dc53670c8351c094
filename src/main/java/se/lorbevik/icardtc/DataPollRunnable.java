/*
 * Same 200 ms loop as DataPollEnabledRunnable, but it calls updateGraphs(false) and redraws
 * without checking the PID count; rescheduling stops once realtime is inactive.
 */
package se.lorbevik.icardtc;

class DataPollRunnable implements Runnable {
    final TabChangeListener parent;

    DataPollRunnable(TabChangeListener parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.dataModel.updateGraphs(false);
        if(ICarDTCMainActivity.realtimeView.chartHelper.enabled && ICarDTCMainActivity.currentPage == 2){
            ICarDTCMainActivity.dataLogView.updateGraph();
        }
        if(ICarDTCMainActivity.realtimeActive){
            parent.activity.logPanelHandler.postDelayed(this, 200);
        }
    }

}
