/*
 * Builds email share intents and hands them to the system chooser. It covers a snapshot with an
 * optional attachment, a named log file, plain log text, fault-code text, and debug logs sent as
 * several attachments. Each method starts the chooser through the passed Context rather than
 * through this Activity. When no app can handle the intent, the method catches
 * ActivityNotFoundException and shows a short toast with the mail_no_clients text instead. File
 * paths come from the DataModel's appFilesDir.
 */
package se.lorbevik.icardtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class EmailHandler extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	/**
	 * When attach is false, uri is ignored and nothing is attached.
	 */
	public void sendWithOptionalAttachment(boolean attach,Uri uri,Context context){

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, " ");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Drivelink Realtime log snapshot");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " ");
		if(attach)
		emailIntent.putExtra(Intent.EXTRA_STREAM,uri);

		// createChooser lets the user pick a mail app on each send; if no handler exists at all,
		// the catch below shows the toast and nothing else happens.
		try {
			context.startActivity(Intent.createChooser(emailIntent, "Send email:"));
		} catch (android.content.ActivityNotFoundException ex) {
			String mailClients=context.getString(R.string.mail_no_clients);
			Toast.makeText(context,mailClients, Toast.LENGTH_SHORT).show();
		}
	}

	public void sendLogFile(String fileName,Context context,String logFileText, DataModel helper){

		
		// The file is looked up under the logdata subfolder of appFilesDir, so fileName
		// "trip1.csv" becomes <appFilesDir>/logdata/trip1.csv. Unlike sendDebugInfo, this method
		// does not check that the file exists before attaching it.
		File logFile = new File(helper.appFilesDir.getPath()+"/logdata/"+fileName);
		Log.e("EmailHandler","path: "+helper.appFilesDir.getPath()+"/logdata/"+fileName);
		Uri fileUri=Uri.fromFile(logFile);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Drivelink Log File");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " "+logFileText);
		emailIntent.putExtra(Intent.EXTRA_STREAM,fileUri);

		try {
			context.startActivity(Intent.createChooser(emailIntent, "Send email:"));
		} catch (android.content.ActivityNotFoundException ex) {
			String mailClients=context.getString(R.string.mail_no_clients);
			Toast.makeText(context,mailClients, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void sendLogText(Context context,String text, DataModel helper){		

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Drivelink Log File");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " "+text);
		

		try {
			context.startActivity(Intent.createChooser(emailIntent, "Send email:"));
		} catch (android.content.ActivityNotFoundException ex) {
			String mailClients=context.getString(R.string.mail_no_clients);
			Toast.makeText(context,mailClients, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void sendFaultCodes(Context context,String faultData){

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Drivelink "+context.getString(R.string.fault_codes));
		// Concatenating with "" turns a null faultData into the text "null" rather than throwing.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""+faultData);

		try {
			context.startActivity(Intent.createChooser(emailIntent, "Send email:"));
		} catch (android.content.ActivityNotFoundException ex) {
			String mailClients=context.getString(R.string.mail_no_clients);
			Toast.makeText(context,mailClients, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Collects at most two attachments: the current icdtc.log and the rotated icdtc.log.1. Any
	 * file that does not exist is skipped, so if neither exists the list is empty and the mail
	 * goes out with only the body text.
	 */
	public void sendDebugInfo(Context context,String text, DataModel helper){
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File logFile = new File(helper.appFilesDir.getPath()+"/icdtc/icdtc.log");
		if(logFile.exists()){
			Uri fileUri=Uri.fromFile(logFile);
			uris.add(fileUri);
		}
		
		File oldLogFile = new File(helper.appFilesDir.getPath()+"/icdtc/icdtc.log.1");
		if(oldLogFile.exists()){
			Uri fileUri=Uri.fromFile(oldLogFile);
			uris.add(fileUri);
		}
		String[] TO = {"support@drivelink.example"};
		// ACTION_SEND_MULTIPLE is required here because EXTRA_STREAM carries a list of Uris rather
		// than a single Uri.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Drivelink Debug Info");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Debug data is attached.\n\n "+text);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);

		try {
			context.startActivity(Intent.createChooser(emailIntent, "Send email:"));
		} catch (android.content.ActivityNotFoundException ex) {
			String mailClients=context.getString(R.string.mail_no_clients);
			Toast.makeText(context,mailClients, Toast.LENGTH_SHORT).show();
		}
	}

	
}
