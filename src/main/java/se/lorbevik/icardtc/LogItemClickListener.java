package se.lorbevik.icardtc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the clicked row as a log graph, a saved DTC check or a parameter snapshot, depending on
 * which file list the row's file came from.
 */
class LogItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // items is the list of log files, so this branch runs only for log rows. totalLogIndex is
        // then the row's rank among logs, with 0 for the newest.
        if (items.contains(creator.sortedFiles[position])) {

            // Clear the list header
            ((TextView) creator.activity.findViewById(R.id.logNameText)).setText("");

            // Switch to tab four
            creator.activity.setPage(4);

            // markersReady is cleared before the log is opened.
            creator.activity.graphController.markersReady = false;
            ICarDTCMainActivity.logListLayout = (LinearLayout) creator.activity.findViewById(R.id.logScreenLayout);

            // Index of the selected log
            creator.activity.graphController.logIndex = totalLogIndex;

            creator.parent.dataStore.loadLog(creator.activity, totalLogIndex);

        } else {

            // testIndices holds positions in sortedFiles, so the row position is matched directly.
            if (creator.testIndices.contains(position)) {

                // Clear the current set of lists in the fault code tab
                creator.activity.clearLists();

                // Update the header showing the date for the selected fault code entries
                ((TextView) creator.activity.findViewById(R.id.savedHeader)).setText("" + creator.sortedFiles[position].getName().replace(".txt", ""));

                // Store the name of the selected DTC file
                creator.parent.sessionName = creator.sortedFiles[position].getName();

                // Passed to the headers and items; true when there are no stored DTCs
                boolean noStoredDtcs = true;

                // noStoredDtcs becomes false as soon as any stored DTCs exist.
                if (creator.parent.getStoredDtcCount() > 0)
                    noStoredDtcs = false;

                // Add a couple of header boxes in the fault code list so that the user knows what the list entries mean
                creator.activity.savedDtcAdapter.addSeparator(creator.activity.getString(R.string.fault_codes), true, noStoredDtcs);
                creator.activity.savedDtcAdapter.addSeparator(creator.activity.getString(R.string.permanent_dtcs), false, noStoredDtcs);

                // Create a list grouping for the list arrays
                ArrayList parameters = creator.parent.loadDtcFile(creator.sortedFiles[position].getName());

                // Initialize
                ArrayList faultCodes = (ArrayList) parameters.get(0);
                // The loaded list is read as fault codes, pending codes and readiness results, at
                // indices 0, 1 and 2.
                ArrayList pendingCodes = (ArrayList) parameters.get(1);
                ArrayList readiness = (ArrayList) parameters.get(2);

                // Fault codes
                for (String dtcItem : (ArrayList<String>) faultCodes) {

                    ReadinessItem child = new ReadinessItem(0, dtcItem, noStoredDtcs, false, creator.activity);
                    creator.activity.savedDtcAdapter.add(child);

                }

                // Header for the pending DTCs
                creator.activity.savedDtcAdapter.addSeparator(creator.activity.getString(R.string.pending_dtcs), false, noStoredDtcs);

                // Pending codes below the fault codes
                for (String dtcItem : (ArrayList<String>) pendingCodes) {

                    ReadinessItem child = new ReadinessItem(0, dtcItem, noStoredDtcs, false, creator.activity);
                    creator.activity.savedDtcAdapter.add(child);

                }

                // Header for the readiness tests
                creator.activity.savedDtcAdapter.addSeparator(creator.activity.getString(R.string.readiness_tests), true, noStoredDtcs);

                // Readiness tests
                for (String dtcItem : (ArrayList<String>) readiness) {

                    String testName;
                    boolean readinessState;

                    // Case matters here: "Ej klar" does not contain "Klar" and "Not complete" does
                    // not contain "Complete". For example, "EGR: Klar" gives "EGR" as complete,
                    // and "EGR: Not complete" gives "EGR" as not complete.
                    if (dtcItem.contains("Klar") || (dtcItem.contains("Complete") && !dtcItem.contains("Ej klar")
                            && !dtcItem.contains("Not complete"))) {

                        testName = dtcItem.replace(": Klar", "").replace(": Complete", "");
                        readinessState = true;

                    } else {

                        testName = dtcItem.replace(": Ej klar", "").replace(": Not complete", "");
                        readinessState = false;

                    }

                    // Readiness rows use type 2 and pass their state in the slot where DTC rows
                    // pass noStoredDtcs.
                    ReadinessItem child = new ReadinessItem(2, testName, readinessState, false, creator.activity);
                    creator.activity.savedDtcAdapter.add(child);

                }

                // Select the DTC tab
                creator.activity.setPage(5);

            }

            // This is checked separately from the DTC case, so a file found in both lists would
            // run both branches.
            if(creator.paramIndices.contains(position)) {

                // Save the index for the parameter log that was clicked in the log list
                creator.activity.graphController.selectedLogIndex = position;

                ICarDTCMainActivity.logListLayout = (LinearLayout) creator.activity.findViewById(R.id.logScreenLayout);

                ((TextView) creator.activity.findViewById(R.id.logNameText)).setText("" + creator.sortedFiles[position].getName());

                // Switch to tab four
                creator.activity.setPage(4);

                // Load the snapshot
                creator.parent.loadSnapshot(creator.sortedFiles[position].getName(), creator.activity);

            }

        }

    }

    private final List items;
    private final int position;
    /**
     * Only meaningful for log rows. It is passed to loadLog and stored as logIndex.
     */
    private final int totalLogIndex;

    // Constructor
    LogItemClickListener(LogListCreator lc, List list, int pos, int logIndex) {
        creator = lc;
        items = list;
        position = pos;
        totalLogIndex = logIndex;
    }

    // Reference to the parent class
    final LogListCreator creator;

}
