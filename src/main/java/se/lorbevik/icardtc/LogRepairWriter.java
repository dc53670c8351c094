package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Copies a log into logdata under a repair name, dropping L13 lines and inserting chassis, imei
 * and country code.
 */
class LogRepairWriter implements Runnable {
    final ICarDTCMainActivity activity;
	private final File file;
	private final String chassis;
	private final String imei;
	private final String countryCode;
	LogRepairWriter(ICarDTCMainActivity activity, File f, String c, String i, String cc){
		this.activity = activity;
		file = f;
		chassis = c;
		imei = i;
		countryCode = cc;
	}
	@Override
	public void run() {
		try {
			synchronized(this){
				wait(500);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		FileWriter out = null;
		try {
			out = new FileWriter(
					activity.dataModel.appFilesDir.getPath()+"/logdata/"+file.getName().substring(0, file.getName().length()-4)+" "+activity.getString(R.string.log_repair_file_extension)+".txt");
		} catch (IOException e2) {
			e2.printStackTrace();
			// Without a copy to write, the progress is closed and nothing is read.
			activity.runOnUiThread(new RepairDoneRunnable(this));
			return;
		}
		try{
			BufferedReader fstream = new BufferedReader(new FileReader(file), 32*1024);
			String strLine;
			int lineNumber=0;
			//Read File Line By Line
			while ((strLine = fstream.readLine()) != null)   {
				// With all three values set they go in before the fifth source line; each value of
				// one character or less is skipped and shifts the later ones one source line down.
				if(lineNumber == 4 && chassis.length() > 1){
					out.write(chassis+"\r\n");
					lineNumber++;
				}
				if(lineNumber == 5 && imei.length() > 1){
					out.write(imei+"\r\n");
					lineNumber++;
				}
				if(lineNumber == 6 && countryCode.length() > 1){
					out.write(countryCode+"\r\n");
					lineNumber++;
				}
				// Lines starting with L13 are left out of the copy.
				if(!strLine.startsWith("L13")){
					out.write(strLine+"\r\n");
				}
				lineNumber++;

			}
			if(fstream != null){
				Log.d("devrepair", "done");
				// UI updates go through runOnUiThread since this runs off the UI thread.
				activity.runOnUiThread(new RepairDoneRunnable(this));
				Intent csIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
				csIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 49);
				activity.startActivity(csIntent);
				fstream.close();
			}
		}catch (IOException e){//Catch exception if any
			ICarDTCMainActivity.logToFile("rewrite ioe");
			e.printStackTrace();
		}
		// The writer is closed whether or not reading succeeded.
		if(out != null){
			try {
				out.close();
			} catch (IOException e1) {
				ICarDTCMainActivity.logToFile("rewrite filewriter close ioe");
				e1.printStackTrace();
			}
		}
	}


}
