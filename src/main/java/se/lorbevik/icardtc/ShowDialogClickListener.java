/*
 * On click, opens the screenshot dialog when ScreenshotEngine.isIcsOrLater is true, and otherwise
 * a dialog saying screenshots are not supported.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
	final GraphPanel panel;

	ShowDialogClickListener(GraphPanel graphpanel) {
		panel = graphpanel;
	}

	@Override
	public void onClick(View v) {
		if (ScreenshotEngine.isIcsOrLater()) {
			panel.createScreenshotDialog().show();
		} else {
			panel.createScreenshotNotSupportedDialog().show();
		}
	}
}
