/*
 * Captures the panel's graph container as a screenshot, then opens an email with the saved image
 * attached. If the capture throws FileNotFoundException, the exception is only printed and no
 * email is started.
 */
package se.lorbevik.icardtc;

import android.content.DialogInterface;

import java.io.FileNotFoundException;

class SaveAndEmailListener implements DialogInterface.OnClickListener {
	final GraphPanel panel;

	SaveAndEmailListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		panel.graphContainer.findViewById(R.id.realtimeScreenshotTargetView);
		ScreenshotEngine engine = new ScreenshotEngine();
		try {
			engine.captureScreenshot(panel.graphContainer, engine.realtimeTargetName,
					true);
			EmailHandler emailHandler = new EmailHandler();
			// The attachment URI is read from the same engine instance after the capture call, so
			// this line must stay after captureScreenshot.
			emailHandler.sendWithOptionalAttachment(true, engine.lastSavedUri, panel.graphContainer.getContext());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
