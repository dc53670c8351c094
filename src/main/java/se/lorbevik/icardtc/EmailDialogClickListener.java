package se.lorbevik.icardtc;

import android.content.DialogInterface;

/**
 * Dialog button handler that sends either the log file or its text, chosen by the flag fixed at
 * construction.
 */
class EmailDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Initialize
        EmailHandler emailHandler = new EmailHandler();

        // Only the file branch passes the opened log's file name along with the log.
        if (!bSendText) {

            // Send the log file
            emailHandler.sendLogFile(graph.dataModel.lastTitle, graph.hostLayout.getContext(), filePath, graph.dataModel);

        } else {

            // Send the log text
            emailHandler.sendLogText(graph.hostLayout.getContext(), filePath, graph.dataModel);

        }

    }

    // Used for sending the log file
    private final boolean bSendText;
    private final String filePath;

    // Constructor
    EmailDialogClickListener(LogGraph gr, boolean sendText, String path) {
        graph = gr;
        bSendText = sendText;
        filePath = path;
    }

    // Reference to the parent class
    final LogGraph graph;

}
