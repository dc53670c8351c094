/*
 * Preference whose dialog lists the app and interface versions and build dates, taken from static
 * fields of ICarDTCMainActivity each time the dialog view is bound.
 */
package se.lorbevik.icardtc;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class VersionDialog extends DialogPreference {
	View dialogView;
	Context context;

	public VersionDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.version_dialog);
		this.context = context;
		// Null text leaves only the negative button, labelled OK, to close the dialog.
		setPositiveButtonText(null);
		setNegativeButtonText(context.getString(R.string.ok));
	}

	/**
	 * Nothing is persisted, so closing the dialog needs no handling.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {

	}

	@Override
	protected void onBindDialogView(View view) {
		
		dialogView = view;
		TextView versionText = (TextView) dialogView.findViewById(R.id.dialog_textView);
		// One item per line: app name and version, build date, a blank line, interface name and
		// version, and the interface build date.
		versionText.setText(dialogView.getResources().getString(R.string.app) + ": "
				+ dialogView.getResources().getString(R.string.app_name) + " v"
				+ ICarDTCMainActivity.appVersion + "\n"
				+ dialogView.getResources().getString(R.string.build_date) + ": "
				+ ICarDTCMainActivity.buildDate 
				+ "\n\n" + dialogView.getResources().getString(R.string.interface_)+": "
				+ ICarDTCMainActivity.interfaceName + " "+ ICarDTCMainActivity.interfaceVersion 
				+ "\n" + dialogView.getResources().getString(R.string.build_date) + ": "
				+ ICarDTCMainActivity.interfaceBuildDate + "\n");

	}

}
