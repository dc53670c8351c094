/*
 * Shows the interface-reset layout as an activity and wires its confirm and cancel buttons to
 * listeners that receive this activity. It loads the default shared preferences into a
 * package-visible field before the listeners are attached. It also reports foreground state to
 * AppStatusHandler on resume and pause.
 */
package se.lorbevik.icardtc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

public class InterfaceResetActivity extends Activity { 
	Button cancelButton,confirmButton;
	SharedPreferences preferences;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_reset_interface_dialog);
		confirmButton = (Button) findViewById(R.id.resetConfirmBtn);
		cancelButton = (Button) findViewById(R.id.resetCancelBtn);
		confirmButton.setOnClickListener(new ResetConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}
	
	@Override
    public void onPause(){
    super.onPause();
    AppStatusHandler.markPaused();
    }
    
	@Override
    public void onResume(){
    super.onResume();
    AppStatusHandler.markResumed();
    }

}
