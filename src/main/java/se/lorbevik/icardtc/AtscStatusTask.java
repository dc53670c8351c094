/*
 * Handles the STATUS_CHECK reply. From a valid reply, the first line fills the static
 * interfaceName, interfaceVersion and interfaceBuildDate. If a second line reports autoscan, work
 * is deferred to AtscResendTask. Otherwise the protocol number is parsed, and markers in the reply
 * choose between two paths: resuming an ongoing log (LOG, PAUSE, BAT, CON) or a fresh setup that
 * queues configuration commands. A rejected or empty reply is answered with sendStatusCheck(1).
 * This task is also the owner that AtscResendTask, AutoscanSettingLogTask and SerialNumberLogTask
 * use to reach the activity.
 */
package se.lorbevik.icardtc;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.Iterator;

class AtscStatusTask implements Runnable { // STATUS_CHECK result handler
    /**
     * Read by AtscResendTask, AutoscanSettingLogTask and SerialNumberLogTask through their owner
     * field.
     */
    final ICarDTCMainActivity activity;
    AtscStatusTask(ICarDTCMainActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        // Both checks must pass. A reply that isResponseOk rejects, or one that is only
        // whitespace, goes to the resend branch at the end.
        if (activity.dataModel.isResponseOk() && activity.dataModel.getResponse(ObdCommand.STATUS_CHECK).trim().length() != 0) { // Valid ATSC response received
            Log.e("ICAR_DTC_MAIN", "Checking interface status. ");
            ICarDTCMainActivity.logToFile("Checking interface status. ");
            // The progress text is updated only while the static progressShowing flag is set, here
            // and at each later stage.
            if (ICarDTCMainActivity.progressShowing) {
                activity.showProgress(activity.getString(R.string.checking_interface));
            }
            String reply = activity.dataModel.getResponse(ObdCommand.STATUS_CHECK);
            // A '?' anywhere in the reply sets genericInterface; the log branch below forces it
            // back to false.
            if (reply.trim().contains("?")) {
                activity.dataModel.genericInterface = true;
            } else {
                activity.dataModel.genericInterface = false;
            }
            Log.e("ICAR_DTC_MAIN", "STATUS: " + reply);
            ICarDTCMainActivity.logToFile("ATSC: " + reply);
            // Double spaces collapse to one, so split(" ") below yields fewer empty tokens. It is
            // a single pass, so three spaces become two.
            String statusReply = reply.replace("  ", " ");
            // Element 0 always exists because the reply was checked non-empty above.
            String statusLines[] = statusReply.split("\n");
            // Token 0 goes to interfaceName and token 1 to interfaceVersion. Tokens 2 to 5 are joined
            // into interfaceBuildDate, and later tokens are dropped. For "a b c d e f g", interfaceBuildDate
            // is "c d e f".
            String statusFirstLine[] = statusLines[0].split(" ");
            // These are static fields, so the build date is cleared first; without this, += would
            // append to the date from a previous reply.
            ICarDTCMainActivity.interfaceBuildDate = "";
            for (int i = 0; i < statusFirstLine.length; i++) {
                Log.e("ICAR_DTC_MAIN", "statusFirstLine " + i + " :" + statusFirstLine[i]);
                if (i == 0) {
                    ICarDTCMainActivity.interfaceName = statusFirstLine[i];
                }
                if (i == 1) {
                    ICarDTCMainActivity.interfaceVersion = statusFirstLine[i];
                    // indexOf returns -1 when there is no 'v', and substring(-1) then throws. The
                    // catch skips only this log line, since interfaceVersion is already set.
                    try {
                        Log.e("ICAR_DTC_MAIN", "Interface version: " + ICarDTCMainActivity.interfaceVersion.substring(ICarDTCMainActivity.interfaceVersion.indexOf("v")));
                    } catch (IndexOutOfBoundsException iobe) {
                        //ignore it
                    }
                }
                if (i > 1 && i < 6) {
                    ICarDTCMainActivity.interfaceBuildDate += " " + statusFirstLine[i];
                }
            }
            // Each token was appended with a leading space, so trim removes the first one.
            ICarDTCMainActivity.interfaceBuildDate = ICarDTCMainActivity.interfaceBuildDate.trim();
            // The second line, if any, tells whether the interface is autoscanning. If so, the check is
            // resent after 5000 ms by AtscResendTask, and the rest of this reply is not processed.
            if (statusLines.length > 1 && activity.isAutoScanOn(statusLines[1])) { // Interface is doing autoscan
                // new Handler() posts to the looper of the calling thread. The return below stops
                // protocol and log handling until the resent check is answered.
                new Handler().postDelayed(new AtscResendTask(this), 5000);
                Log.e("ICAR_DTC_MAIN", "Interface is busy with AutoScan, waiting a while before resend... ");
                activity.connectTxt.setText("Stopping autoscan. Please wait...");
                activity.connectTxt.setTextAppearance(activity.getApplicationContext(), R.style.startpage_text2);
                return;
            }
            if (ICarDTCMainActivity.progressShowing) {
                activity.showProgress(activity.getString(R.string.checking_protocol));
            }
            // A result of 0 means the reply held no protocol, and dataModel.protocol keeps its
            // previous value.
            int p = ICarDTCMainActivity.parseProtocolNumber(statusLines);
            if (p != 0) {
                activity.dataModel.protocol = p;
                Log.e("ICAR_DTC_MAIN", "Protocol info in ATSC: " + activity.dataModel.protocol);
                ICarDTCMainActivity.logToFile("Parsed protocol info in ATSC: " + activity.dataModel.protocol);
            } else {
                Log.e("ICAR_DTC_MAIN", "No protocol info in ATSC ");
                ICarDTCMainActivity.logToFile("No protocol info in ATSC ");
            }
            if (ICarDTCMainActivity.progressShowing) {
                activity.showProgress(activity.getString(R.string.checking_interface_status));
            }
            // The markers LOG, PAUSE, BAT and CON are searched for in the whole cleaned reply, not
            // only the first line.
            if (statusReply.contains("LOG")) { // Log was ongoing
                // Resuming a log: graphs are reset, pids are marked loaded and logCloseHandled is
                // cleared before the log screen is set up.
                activity.dataModel.logActive = true;
                activity.dataModel.resetGraphs();
                activity.dismissProgress();
                activity.logPauseIcon.setVisibility(View.GONE);
                Log.e("ICAR_DTC_MAIN", "Interface status: Log in progress. ");
                ICarDTCMainActivity.logToFile("Interface status: Log in progress. ");
                activity.pidsLoaded = true;
                activity.dataModel.logCloseHandled = false;
                // Mode 1 means a running log. It becomes 3 below when the reply also holds
                // "PAUSE".
                activity.dataModel.mode = 1;
                activity.dataModel.genericInterface = false;
                activity.logProgressTxt.setText(activity.getString(R.string.log_progress));
                if (statusReply.contains("PAUSE")) {
                    activity.logProgressTxt.setText(activity.getString(R.string.log_paused_waiting));
                    activity.logPauseIcon.setVisibility(View.VISIBLE);
                    Log.e("ICAR_DTC_MAIN", "Interface status: Log is PAUSED ");
                    ICarDTCMainActivity.logToFile("Interface status: Log is PAUSED ");
                    activity.dataModel.mode = 3;
                }
                // The pid lists are initialized and loaded before extraSensors is used below.
                if (activity.dataModel.pids == null) {
                    Log.d("addextended", "allpidnull");
                    activity.dataModel.loadPidDescriptions(true, true);
                    activity.dataModel.loadGaugeNames();
                }
                // extraSensors is rebuilt from the reply. It is cleared if it holds entries, then
                // BAT adds 0 and CON adds 1, so a reply with both gives [0, 1] and repeated checks
                // add no duplicates.
                if (statusReply.contains("BAT") || statusReply.contains("CON")) {
                    if (activity.dataModel.extraSensors != null && !activity.dataModel.extraSensors.isEmpty()) {
                        Log.d("addextended", "Pre-Clear");
                        activity.dataModel.extraSensors.clear();
                        activity.dataModel.loadGaugeNames();
                    }
                    if (statusReply.contains("BAT")) {
                        Log.d("addextended", "BAT");
                        activity.dataModel.extraSensors.add(0);
                    }
                    if (statusReply.contains("CON")) {
                        Log.d("addextended", "CON");
                        activity.dataModel.extraSensors.add(1);
                    }
                }
                // Only logs the sensor list.
                if (activity.dataModel.extraSensors != null && activity.dataModel.extraSensors.size() > 0) {
                    final Iterator<Integer> listiter = activity.dataModel.extraSensors.iterator();
                    while (listiter.hasNext()) {
                        Log.d("ListingThePidsExtended", "" + listiter.next());
                    }
                }
                ICarDTCMainActivity.commandQueue.schedule(ObdCommand.ATP1);
                activity.setPage(1);
                activity.tabHost.setCurrentTab(2);
                // Status display 5 is used for a paused log and 4 for a running one.
                if (activity.dataModel.mode == 3) { // The log is paused
                    activity.updateStatusDisplay(5);
                } else {
                    activity.updateStatusDisplay(4);
                }
                activity.logInProgressLayout.setVisibility(View.VISIBLE);
                activity.savedLogTxt.setVisibility(View.GONE);
                activity.logScrollView.setVisibility(View.GONE);
                activity.logGetButton.setVisibility(View.GONE);
                activity.logButton.setText(R.string.log_stop_log);
                activity.logButton.setBackgroundResource(R.drawable.btn_red);
                // A paused log (mode 3) keeps the log layout but does not open the realtime log
                // panel.
                if (activity.dataModel.mode == 1) { // The log is running, show fullscreen realtime
                    activity.setupLogPanel();
                }
            } else {
                // No log is running. The autoscan setting and serial number are read with logging
                // callbacks, then echo, linefeeds and headers are turned on, with
                // responseBuffer.received emptied after each schedule call.
                ICarDTCMainActivity.commandQueue.scheduleWithCallback(ObdCommand.AUTOSCAN_SETTING, new AutoscanSettingLogTask(this));
                ICarDTCMainActivity.commandQueue.scheduleWithCallback(ObdCommand.ATSER, new SerialNumberLogTask(this));
                ICarDTCMainActivity.commandQueue.schedule(ObdCommand.ECHO_ON);
                ICarDTCMainActivity.responseBuffer.received.setLength(0);
                ICarDTCMainActivity.commandQueue.schedule(ObdCommand.LINEFEED_ON);
                ICarDTCMainActivity.responseBuffer.received.setLength(0);
                ICarDTCMainActivity.commandQueue.schedule(ObdCommand.HEADERS_ON);
                ICarDTCMainActivity.responseBuffer.received.setLength(0);
                activity.dataModel.mode = 0;
                activity.logButton.setText(activity.getText(R.string.log_start_log));
                ObdUtils.requestTimeRead(activity.dataModel, ICarDTCMainActivity.commandQueue, true);
            }
            // Reached from both the log and no-log branches, but not after the autoscan return.
            activity.showDebugDialog("Svar från ATSC:", statusReply);
        } else { // Response from ATSC was disregarded, or was empty -> reschedule command
            // Resends with retry count 1 whether the reply was rejected or empty; only the empty
            // case is logged.
            activity.sendStatusCheck(1);
            if (activity.dataModel.getResponse(ObdCommand.STATUS_CHECK).trim().length() == 0) {
                Log.e("dev ", "ATSC WAS EMPTY, resending ");
                ICarDTCMainActivity.logToFile("ATSC WAS EMPTY, resending ");
            }
        }
    }
};
