package se.lorbevik.icardtc;

import android.content.DialogInterface;

import java.io.FileNotFoundException;

/**
 * Saves a screenshot of the graph container without email. A FileNotFoundException is only printed
 * here; the engine has already shown its failure toast.
 */
class ScreenshotSaveListener implements DialogInterface.OnClickListener {
	final GraphPanel panel;

	ScreenshotSaveListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		panel.graphContainer.findViewById(R.id.realtimeScreenshotTargetView);
		ScreenshotEngine engine = new ScreenshotEngine();
		try {
			engine.captureScreenshot(panel.graphContainer, engine.realtimeTargetName, false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
