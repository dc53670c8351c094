/*
 * Shows a single dialog-styled screen whose contents are chosen by an integer dialog type read
 * from the launching Intent, covering confirmations, error notices, name prompts and progress
 * messages. onCreate looks up every view once, then a switch on the type makes the needed sections
 * visible, fills their text and gives each button a listener built with this activity. While the
 * screen is alive, a receiver registered in onCreate accepts update and finish broadcasts, and
 * acts on one only when the broadcast carries the same dialog type as this screen. On back press,
 * sendCancelResult sets a result code for some types and unregisters the receiver, so onDestroy
 * must cope with finding it already unregistered.
 */
package se.lorbevik.icardtc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GenericDialogActivity extends Activity {

	/**
	 * The five layouts are the sections a dialog type can switch on: title, body text, the button
	 * area, and inside it either the one-button or the two-button row. A section that no case
	 * touches keeps the visibility the layout resource gives it.
	 */
	LinearLayout titleLayout;
	LinearLayout textLayout;
	LinearLayout buttonLayout;
	LinearLayout oneButtonLayout;
	LinearLayout twoButtonLayout;
	/**
	 * trueButton and falseButton belong to the two-button row and singleButton to the one-button
	 * row; each case sets the text and a fresh listener only on the buttons in the row it shows.
	 */
	Button trueButton;
	Button falseButton;
	Button singleButton;
	TextView titleView;
	TextView messageView;
	ImageView iconView;
	/**
	 * progressSpinner is shown only by type 43 and progressBar by types 44 and 99999; neither is
	 * given a value here, so any progress display comes from the layout itself.
	 */
	ProgressBar progressBar;
	ProgressBar progressSpinner;
	EditText inputText;
	ImageView largeImageView;
	/**
	 * Kept as a field because two places unregister it, sendCancelResult and onDestroy, and both
	 * need the same instance that registerReceiver was given.
	 */
	BroadcastReceiver updateReceiver;
	/**
	 * Filled only by the types that read the ADDITIONALSTRINGS extra (19, 21, 27, 31, 32, 33, 39,
	 * 43, 44); for every other type it stays null.
	 */
	String [] additionalStrings;
	/**
	 * Saved so that onBackPressed, sendCancelResult and handleBroadcast can read the dialog type
	 * again later, each with the same extra key.
	 */
	Intent dialogIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The receiver is registered before the views are looked up. onReceive runs on the main
		// thread, which is busy with this onCreate until it returns, so handleBroadcast never sees
		// messageView still null.
		registerBroadcastReceiver();
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_generic_dialog);

		titleLayout = (LinearLayout) findViewById(R.id.genericDialogTitleLayout);
		textLayout = (LinearLayout) findViewById(R.id.genericDialogTextLayout);
		buttonLayout = (LinearLayout) findViewById(R.id.genericDialogButtonLayout);
		oneButtonLayout = (LinearLayout) findViewById(R.id.genericDialogOneButtonLayout);
		twoButtonLayout = (LinearLayout) findViewById(R.id.genericDialogTwoButtonLayout);
		trueButton = (Button) findViewById(R.id.genericTrueButton);
		falseButton = (Button) findViewById(R.id.genericFalseButton);
		singleButton = (Button) findViewById(R.id.genericSingleButton);
		titleView = (TextView) findViewById(R.id.genericDialogTitle);
		messageView = (TextView) findViewById(R.id.genericDialogTextView);
		progressBar = (ProgressBar) findViewById(R.id.genericDialogProgressBar);
		progressSpinner = (ProgressBar) findViewById(R.id.genericDialogProgressSpinner);
		inputText = (EditText) findViewById(R.id.genericDialogTextInput);
		iconView = (ImageView) findViewById(R.id.genericDialogIcon);
		largeImageView = (ImageView) findViewById(R.id.genericDialogLargeImage1);

		// The launching Intent supplies the dialog type and, for some types, the ADDITIONALSTRINGS
		// array.
		dialogIntent = getIntent();

		// A missing type extra falls back to 99999, the debug layout that shows every section. A
		// number with no case, such as 29, reaches the default branch and shows "ERROR".
		switch (dialogIntent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 99999)) {

		// Every case except 43 and 44 follows the same order: size the window, reveal sections,
		// set the texts, then attach one listener per visible button, each built with this
		// activity.
		case 0:
			// Quit confirmation dialog
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.quit_confirm));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new GenericDialogOkClickListener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new LogNeinResultListener(this));
			break;
		case 1:
			// Bluetooth not enabled
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.bt_not_enabled));
			singleButton.setText(getString(R.string.ok));
			// Types 1 and 2 show the same message and button text and differ only in the listener
			// attached to the OK button.
			singleButton.setOnClickListener(new FinishRetryListener(this));
			break;
		case 2:
			// Bluetooth not enabled
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.bt_not_enabled));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishIgnoreListener(this));
			break;
		case 3:
			// Connected device is not a supported interface
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.not_an_infocar_connect));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishAbortListener(this));
			break;
		case 4:
			// realtime log paused warning
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.realtime_log_paused_warning));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new CloseClick(this));
			break;
		case 5:
			// no logs available
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.have_no_logs));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new ButtonDismissClick(this));
			break;
		case 6:
			// user has requested faults erase
			applyDialogSize(0);
			// Type 6 is the first type that also reveals the title section, for a heading above
			// the message.
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.erase_dtc));
			messageView.setText(getString(R.string.turn_off_engine));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new ButtonQuitClick(this));
			break;
		case 7:
			// Unable to connect
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.unable_to_connect));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new ButtonEndClick(this));
			break;
		case 8:
			// Out of storage space - faults
			applyDialogSize(0);
			// Types 8 to 11 share the same title string and differ only in the message text and in
			// the listener on the OK button.
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.out_of_storage_init_title));
			messageView.setText(getString(R.string.out_of_storage_faults_text));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new GenericDialogCloseClickListener(this));
			break;
		case 9:
			// Out of storage space - tried to write a snapshot, not enough space
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.out_of_storage_init_title));
			messageView.setText(getString(R.string.out_of_storage_snapshot_text));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new GenericDialogDismissClickListener(this));
			break;
		case 10:
			// Out of storage space - tried to write a Log, not enough space
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.out_of_storage_init_title));
			messageView.setText(getString(R.string.out_of_storage_log_text));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new GenericDialogBackClickListener(this));
			break;
		case 11:
			// Out of storage space - not enough space to initiate
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.out_of_storage_init_title));
			messageView.setText(getString(R.string.out_of_storage_init_text));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new GenericDialogCancelClickListener(this));
			break;
		case 12:
			// No realtime connection
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			// The icon image is set here, but iconView's visibility is left unchanged in this
			// case, unlike types 46 and 99999, which switch it on explicitly.
			iconView.setImageResource(R.drawable.btn_marker);
			titleView.setText(getString(R.string.realtime_no_connection_dialog_title));
			messageView.setText(getString(R.string.realtime_no_connection_dialog_message));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new GenericDialogResult1002ClickListener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new GenericDialogResult1000ClickListener(this));
			break;
		case 13:
			// Cant change parameters while logging
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.cant_change_parameters_while_logging));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new GenericDialogCloseListener(this));
			break;
		case 14:
			// Log get and was unable to connect
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.log_get_no_connection_dialog_message));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new GenericDialogDismissListener(this));
			break;
		case 15:
			// Cant read codes while logging
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.cant_check_codes_while_logging));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new DismissDialogListener(this));
			break;
		case 16:
			// Interface only mode
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.interface_only_dialog_title));
			messageView.setText(getString(R.string.interface_only_dialog_message));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1003Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultCancelListener(this));
			break;
		case 17:
			// Cant send debug data while offline
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.cant_send_debug_if_offline));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishCancelListener(this));
			break;
		case 18:
			// Couldn't connect, Bluetooth not enabled
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.couldnt_connect_bt_not_enabled));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishOkListener(this));
			break;
		case 19:
			// additional strings can be passed and are presented directly in the dialog
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			// Here entry 0 becomes the title and entry 1 the message. A zero-length array produces
			// fixed English debug text instead of resource strings.
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			if (additionalStrings.length > 0) {
			titleView.setText(additionalStrings[0]);
			messageView.setText(additionalStrings[1]);
			}
			else {
				titleView.setText("Debug dialog");
				messageView.setText("Something went wrong");
			}
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishNoListener(this));
			break;
		case 20:
			// Trying to erase all faults
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.erase_dtc));
			messageView.setText(getString(R.string.erase_confirm));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1006Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultDismissListener(this));
			break;
		case 21:
			// additional text string is presented directly in the dialog
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			// Type 21 has no title section, so from the same array layout it shows only the
			// message entry at index 1 and never displays entry 0.
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			if (additionalStrings.length > 0) {
			messageView.setText(additionalStrings[1]);
			}
			else {messageView.setText("Something went wrong");}
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishYesListener(this));
			break;
		case 22:
			// user has requested to cancel a Log download
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.cancel_log_download));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1004Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultCode1005Listener(this));
			break;
		case 23:
			// User has erased all his logs
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.erased_all));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishHomeListener(this));
			break;
		case 24:
			// user wants to cancel connecting
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.cancel_connect));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1007Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultNoneListener(this));
			break;
		case 25:
			// user wants to name a Log he is saving
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			// For the naming prompts the message view is set to GONE, so the text field replaces
			// it within the text section instead of sitting below an empty message.
			messageView.setVisibility(View.GONE);
			inputText.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.log_name));
			// The field starts with a date string from ObdUtils as a suggested name, which the
			// user can accept or overwrite.
			inputText.setText(ObdUtils.getFormattedDate());
			// Select-all-on-focus highlights the whole suggestion when the field gains focus, so
			// typing replaces it. The following setSelection puts the cursor at the end: for a
			// suggestion of n characters the cursor index is n.
			inputText.setSelectAllOnFocus(true);
			inputText.setSelection(inputText.getText().length());
			trueButton.setText(getString(R.string.ok));
			trueButton.setOnClickListener(new ResultCode1008TextListener(this));
			falseButton.setText(getString(R.string.cancel));
			falseButton.setOnClickListener(new ResultDefaultListener(this));
			break;
		case 26:
			// user wants to name a DTC snapshot file
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
			inputText.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.dtc_filename));
			// The snapshot name gets the tab_home string and a space before the same date string
			// used by type 25.
			inputText.setText(getString(R.string.tab_home) + " " + ObdUtils.getFormattedDate());
			inputText.setSelectAllOnFocus(true);
			inputText.setSelection(inputText.getText().length());
			trueButton.setText(getString(R.string.ok));
			trueButton.setOnClickListener(new ResultCode1009TextListener(this));
			falseButton.setText(getString(R.string.cancel));
			falseButton.setOnClickListener(new ResultCloseListener(this));
			break;
		case 27:
			// additional text string is presented directly in the dialog. ("Saved : ")
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			// The message combines the "saved" string, " : " and entry 0 of the caller's array, so
			// the caller passes the saved name as the first string.
			messageView.setText(getString(R.string.saved) + " : " + additionalStrings[0]);
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new DismissClick(this));
			break;
		case 28:
			// user is asked whether to export by email
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.export_email));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1010Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultFinishListener(this));
			break;
		case 30:
			// nothing selected
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.nothing_selected));
			messageView.setText(getString(R.string.nothing_selected_choose));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new ResultCode1012Listener(this));
			break;
		case 31:
			// user wants to delete selected Log
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			// The ".txt" text is removed before display, so "trip1.txt" is shown as "trip1".
			// String.replace removes every occurrence, so "a.txt.txt" would show as "a".
			messageView.setText(getString(R.string.log_delete) + " " + additionalStrings[0].replace(".txt", "") + " ?");
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1013Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultRestartListener(this));
			break;
		case 32:
			// user wants to delete selected item
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			// Types 32 and 33 build the same question as type 31 from entry 0 and differ only in
			// the listeners on their two buttons.
			messageView.setText(getString(R.string.log_delete) + " " + additionalStrings[0].replace(".txt", "") + " ?");
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1014TextListener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultExitListener(this));
			break;
		case 33:
			// user wants to delete selected item
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			messageView.setText(getString(R.string.log_delete) + " " + additionalStrings[0].replace(".txt", "") + " ?");
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1015TextListener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultBackListener(this));
			break;
		case 34:
			// user wants to stop an ongoing Log
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.log_stop_question));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1016Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultEndListener(this));
			break;
		case 35:
			// offer user to get a Log
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			largeImageView.setVisibility(View.VISIBLE);
			largeImageView.setImageResource(R.drawable.flash_load);
			titleView.setText(getString(R.string.log_get));
			messageView.setText(getString(R.string.log_get_question));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1017Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultCode1018Listener(this));
			break;
		case 36:
			// user asked whether to scan again
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.scan_again) + "?");
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new ResultCode1019Listener(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new ResultSkipListener(this));
			break;
		case 37:
			// Developer / Debug
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			// This developer prompt uses literal strings instead of resources, so it is not
			// translated.
			messageView.setText("DEBUG Show all pids or only supported? DEBUG");
			trueButton.setText("ALL_PIDS");
			trueButton.setOnClickListener(new SetResult1021Click(this));
			falseButton.setText("SUPPORTED_ONLY");
			falseButton.setOnClickListener(new SetResult1020Click(this));
			break;
		case 38:
			// after log prompt
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.after_log_title));
			messageView.setText(getString(R.string.after_log_message));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new SetResult1022Click(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new SetResult1023Click(this));
			break;
		case 39:
			// autoscan setting
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			// The autoscan prompt takes its message from entry 0 of the caller's array, under a
			// fixed title from resources.
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			titleView.setText(getString(R.string.settings_autoscan_title));
			messageView.setText(additionalStrings[0]);
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new SetResult1024Click(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new OkResultClick(this));
			break;
		case 40:
			// reset interface
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.settings_reset_interface_title));
			messageView.setText(getString(R.string.settings_reset_interface_summary));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new SetResult1025Click(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new OkResultDismissClick(this));
			break;
		case 41:
			// send debug info
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			// Unlike types 25 and 26, type 41 keeps the message visible and shows the input field
			// as well. The hint shows only while the field is empty, and because the field starts
			// empty the setSelection call below puts the cursor at index 0.
			messageView.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.settings_send_debug_data_title));
			messageView.setText(getString(R.string.settings_send_debug_data_dialog_text));
			inputText.setHint(getString(R.string.enter_reg_number));
			inputText.setSelectAllOnFocus(true);
			inputText.setSelection(inputText.getText().length());
			trueButton.setText(getString(R.string.send));
			trueButton.setOnClickListener(new AnswerSubmitClick(this));
			falseButton.setText(getString(R.string.cancel));
			falseButton.setOnClickListener(new OkResultCloseClick(this));
			break;
		case 42:
			// show version
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.settings_show_version_title));
			// The version text reads static fields of ICarDTCMainActivity when the dialog opens:
			// app name and version, then its build date, a blank line, then the interface name,
			// interface version and interface build date.
			messageView.setText(getString(R.string.app) + ": " + getString(R.string.app_name) + " v" + ICarDTCMainActivity.appVersion + "\n" + getString(R.string.build_date) + ": " + ICarDTCMainActivity.buildDate + "\n\n" + getString(R.string.interface_) + ": " + ICarDTCMainActivity.interfaceName + " " + ICarDTCMainActivity.interfaceVersion + "\n" + getString(R.string.build_date) + ": " + ICarDTCMainActivity.interfaceBuildDate);
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new OkResultExitClick(this));
			break;
		case 43:
			// show text message with progress spinner
			textLayout.setVisibility(View.VISIBLE);
			progressSpinner.setVisibility(View.VISIBLE);
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			messageView.setText(additionalStrings[0]);
			break;
		case 44:
			// show text message with progress bar
			textLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			additionalStrings = dialogIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
			messageView.setText(additionalStrings[0]);
			break;
		case 45:
			// log start guide
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			largeImageView.setVisibility(View.VISIBLE);
			largeImageView.setImageResource(R.drawable.flash_save);
			titleView.setText(getString(R.string.log_start_log));
			messageView.setText(getString(R.string.log_guide));
			trueButton.setText(getString(R.string.next));
			trueButton.setOnClickListener(new SetResult1027Click(this));
			falseButton.setText(getString(R.string.cancel));
			falseButton.setOnClickListener(new OkResultEndClick(this));
			break;
		case 46:
			// Pin code hint for Bluetooth connection
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			// Here the icon is both made visible and given an image, before the hint text is set.
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.icon_pair);
			titleView.setText(getString(R.string.pin_code_hint_header));
			messageView.setText(getString(R.string.pin_code_hint));
			singleButton.setText(getString(R.string.next));
			singleButton.setOnClickListener(new CancelClick(this));
			break;
		case 47:
			// No external storage or no write permission
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.storage_cant_read_or_write_title));
			messageView.setText(getString(R.string.storage_cant_read_or_write_text));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new ExitClick(this));
			break;
		case 48:
			// Storage not writable
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.storage_cant_write_title));
			messageView.setText(getString(R.string.storage_cant_write_text));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new QuitClick(this));
			break;
		case 49:
			// Log repair notice
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.log_repair_dialog));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new ButtonCloseClick(this));
			break;
		case 50:
			// Log repair: no protocol
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.log_repair_no_protocol));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new ButtonExitClick(this));
			break;
		// Reached when the type extra is missing. It switches on every section, both button rows,
		// the icon, input, progress bar and large image, which makes it useful for checking the
		// layout.
		case 99999:
			// Debug dialog
			applyDialogSize(0);
			titleLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			largeImageView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.btn_marker);
			largeImageView.setImageResource(R.drawable.btn_marker);
			titleView.setText(getString(R.string.app_name));
			messageView.setText(getString(R.string.app_name));
			trueButton.setText(getString(R.string.yes));
			trueButton.setOnClickListener(new OkResultFinishClick(this));
			falseButton.setText(getString(R.string.no));
			falseButton.setOnClickListener(new OkResultBackClick(this));
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new OkResultReturnClick(this));
			break;
			
		// Any type without a case gets a one-button "ERROR" dialog, so a caller using a wrong
		// number still gets a dialog that can be closed.
		default:
			applyDialogSize(0);
			textLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			oneButtonLayout.setVisibility(View.VISIBLE);
			messageView.setText("ERROR");
			singleButton.setText(getString(R.string.ok));
			singleButton.setOnClickListener(new FinishLaterListener(this));
		}
	}

	/**
	 * Listens for the UPDATE and FINISH actions. The anonymous receiver only forwards to
	 * handleBroadcast, so all filtering by dialog type happens there.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("se.lorbevik.icardtc.UPDATE");
		filter.addAction("se.lorbevik.icardtc.FINISH");
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(intent);
			}
		};
		// From API level 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps are not delivered to it. Lower levels use the two-argument overload,
		// which has no such flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(updateReceiver, filter);
		}
	}

	@Override
	public void onBackPressed() {
		switch (dialogIntent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 99999)) {

		// The progress-spinner dialog ignores back presses, so it closes only through a matching
		// FINISH broadcast.
		case 43:
			// do nothing on back pressed
			break;
		default:
			// The result must be set before super.onBackPressed finishes the activity, or the
			// caller would not receive it. sendCancelResult also unregisters the receiver here.
			sendCancelResult();
			super.onBackPressed();
		}
	}

	/**
	 * Only size 0 is handled, and every other value leaves the window untouched. In portrait,
	 * where width is less than height, the dialog fills the width. Otherwise its width becomes the
	 * screen height in pixels: on a 1920 by 1080 landscape screen it is 1080 pixels wide. Height
	 * always wraps the content.
	 */
	private void applyDialogSize(int size) {
		switch (size) {
		case 0:
			WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			if (width<height) {
				getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			else {
				getWindow().setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		Log.d("generi", "onDestroy");
		
		// Unregistering a receiver that is no longer registered throws IllegalArgumentException.
		// Catching it here lets super.onDestroy run after a back press that already unregistered
		// it.
		try {
            unregisterReceiver(updateReceiver);
            Log.d("generic", "receiver unregistrered");
            } catch (IllegalArgumentException e) {
                Log.d("generic", "nothing to unregistrer");
              }
		super.onDestroy();
	}

	/**
	 * Maps the dialog type to the result code returned on cancel, for example 22 or 30 to 1005, 35
	 * to 1018, 38 to 1023, and 39, 40, 41 or 99999 to 1000. It is public, so code other than
	 * onBackPressed can call it too.
	 */
	public void sendCancelResult() {
		Log.d("generic", "cancelAction");
		switch (dialogIntent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 99999)) {
		case 22:
			// user has requested to cancel a Log download
			setResult(1005, new Intent());
			break;
		case 30:
			setResult(1005, new Intent());
			break;
		case 35:
			// offer user to get a Log
			setResult(1018, new Intent());
			break;
		case 38:
			setResult(1023, new Intent());
			break;
		case 39:
			setResult(1000, new Intent());
			break;
		case 40:
			setResult(1000, new Intent());
			break;
		case 41:
			setResult(1000, new Intent());
			break;
		case 99999:
			setResult(1000, new Intent());
			break;
		// Types with no case set no result here, so the caller gets whatever result was set
		// earlier, or RESULT_CANCELED if none was set.
		default:
		}

		// This unregisters the receiver before onDestroy runs, which is why onDestroy has to tolerate
		// a receiver that is already gone.
		unregisterReceiver(updateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("generic", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("generic", "onPause");
	}

	/**
	 * Runs on the main thread for both registered actions. An UPDATE can change only the message
	 * text, and a FINISH closes the dialog, each only when the broadcast's type equals this
	 * dialog's type.
	 */
	void handleBroadcast(Intent receivedIntent) {
		Log.d("generic", "received intent");
		String intentAction = receivedIntent.getAction();
		if (intentAction.equals("se.lorbevik.icardtc.UPDATE")) {
			Log.d("generic", "Received update broadcast");
			// The two defaults differ, so when both intents lack the type the check sees 1000
			// against 2000 and does nothing. A broadcast without a type matches only a dialog
			// launched with type 2000.
			if (dialogIntent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 1000) == receivedIntent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 2000)) {
				// Component 100 is the only one handled, and it replaces the message with entry 0
				// of the broadcast's array. A missing or empty array leaves the text as it was,
				// and any other component number is ignored.
				switch (receivedIntent.getIntExtra("se.lorbevik.icardtc.COMPONENTTOUPDATE", 0)) {
				case 100:
					String[] updateStrings = receivedIntent.getStringArrayExtra("se.lorbevik.icardtc.ADDITIONALSTRINGS");
					if (updateStrings != null && updateStrings.length > 0) {
						messageView.setText(updateStrings[0]);
					}
				}
			}
			
		}
		else if (intentAction.equals("se.lorbevik.icardtc.FINISH")) {
			Log.d("generic", "Received finish broadcast");
			if (dialogIntent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 1000) == receivedIntent.getIntExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 2000)) {
				// Finishing here sets no result, so the caller sees whatever result was set
				// before. onDestroy then unregisters the receiver, which is still registered on
				// this path.
				finish();
			}
		}
	}
}
