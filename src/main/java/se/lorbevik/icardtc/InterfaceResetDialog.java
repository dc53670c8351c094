/*
 * Preference dialog that asks whether to reset the connected module and stores the answer in
 * default shared preferences under "reset_the_interface". The answer is saved as the string "true"
 * or "false". It reuses the reset activity's layout: onBindDialogView fills the layout's text
 * view, and onDialogClosed writes the choice when the dialog closes.
 */
package se.lorbevik.icardtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class InterfaceResetDialog extends DialogPreference {

    View dialogView;
    Context context;
   

    public InterfaceResetDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.activity_reset_interface_dialog);
        this.context=context;
    }

    @Override
    protected void onBindDialogView(View view) {
    	dialogView=view;
    	String dialogText ;
    	dialogText = "Do you wish to reset your currently connected Drivelink module? This will reset the module to factory settings and wipe all data and logs from the device.";
    	TextView resetText=(TextView)dialogView.findViewById(R.id.reset_textView);
    	resetText.setText(dialogText);  
       
    }
    
    @Override
    protected void onDialogClosed (boolean positiveResult) {
    	if(positiveResult) {
    		Log.d("...","true");
    		// The preferences are fetched through the application context; commit writes
    		// synchronously, so the value is stored before this method returns.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("reset_the_interface", "true");
    		editor.commit();
    	}
    	
    	// Any close that is not positive, including a back-press dismissal, stores "false", which
    	// overwrites an earlier "true".
    	if(!positiveResult) {
    		Log.d("...","false");
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("reset_the_interface", "false");
    		editor.commit();
    	}
    }
}
