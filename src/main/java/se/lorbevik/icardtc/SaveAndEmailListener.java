package se.lorbevik.icardtc;

import android.content.DialogInterface;

import java.io.FileNotFoundException;

/**
 * Saves the screenshot with the third flag true, then mails lastSavedUri as an attachment. If
 * saving throws FileNotFoundException, no email is started.
 */
class SaveAndEmailListener implements DialogInterface.OnClickListener {
	final GraphPanel panel;

	SaveAndEmailListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		panel.graphContainer.findViewById(R.id.realtimeScreenshotTargetView);
		ScreenshotEngine ss = new ScreenshotEngine();
		try {
			ss.captureScreenshot(panel.graphContainer, ss.realtimeTargetName,
					true);
			EmailHandler eh = new EmailHandler();
			eh.sendWithOptionalAttachment(true, ss.lastSavedUri, panel.graphContainer.getContext());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
