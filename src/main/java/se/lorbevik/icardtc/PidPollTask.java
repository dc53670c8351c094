/*
 * Polling loop started by ProtocolFoundTask. Each run updates the graphs, refreshes the realtime
 * view while its chart helper is enabled, and reposts itself after 200 ms while realtimeActive is
 * true.
 */
package se.lorbevik.icardtc;

class PidPollTask implements Runnable {
    final ProtocolFoundTask owner;
    PidPollTask(ProtocolFoundTask owner) { this.owner = owner; }
    @Override
    public void run() {
        owner.owner.activity.dataModel.updateGraphs(false);
        if (ICarDTCMainActivity.realtimeView.chartHelper.enabled) {
            ICarDTCMainActivity.realtimeView.refresh();
        }
        if (ICarDTCMainActivity.realtimeActive) {
            // Realtime mode
            owner.owner.activity.logPanelHandler.postDelayed(this, 200);
        }
    }
};
