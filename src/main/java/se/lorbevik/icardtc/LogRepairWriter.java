/*
 * Writes the repaired copy into appFilesDir/logdata. It then posts RepairDoneRunnable to the UI
 * thread, which closes progress, refreshes the log list and goes back, and opens dialog type 49;
 * the source file is only read.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Copies a log into logdata under a repair name, dropping L13 lines and inserting the rebuilt L00,
 * L10 and L01 lines.
 */
class LogRepairWriter implements Runnable {
    final ICarDTCMainActivity activity;
	private final File file;
	private final String l00Line;
	private final String l10Line;
	private final String l01Line;
	LogRepairWriter(ICarDTCMainActivity activity, File file, String l00Line, String l10Line, String l01Line){
		this.activity = activity;
		this.file = file;
		this.l00Line = l00Line;
		this.l10Line = l10Line;
		this.l01Line = l01Line;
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
			// The name is the source name minus its last four characters, plus a space, the repair
			// suffix and .txt; for example trip.txt with suffix R gives trip R.txt.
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
				// lineNumber counts lines read plus lines inserted. At 4, writing l00 bumps it to
				// 5, so l10 follows and then l01, all ahead of the fifth source line. A line of
				// length 0 or 1 is skipped. If l00 is skipped, l10 and l01 land one source line
				// later.
				if(lineNumber == 4 && l00Line.length() > 1){
					out.write(l00Line+"\r\n");
					lineNumber++;
				}
				if(lineNumber == 5 && l10Line.length() > 1){
					out.write(l10Line+"\r\n");
					lineNumber++;
				}
				if(lineNumber == 6 && l01Line.length() > 1){
					out.write(l01Line+"\r\n");
					lineNumber++;
				}
				// Dropped L13 lines still advance lineNumber, so they count toward the insertion
				// point.
				if(!strLine.startsWith("L13")){
					out.write(strLine+"\r\n");
				}
				lineNumber++;

			}
			// After a read error this block is skipped, so progress stays open and no dialog type
			// 49 appears; out is still closed below.
			if(fstream != null){
				Log.d("devrepair", "done");
				activity.runOnUiThread(new RepairDoneRunnable(this));
				Intent dialogIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
				dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 49);
				activity.startActivity(dialogIntent);
				fstream.close();
			}
		}catch (IOException e){//Catch exception if any
			ICarDTCMainActivity.logToFile("rewrite ioe");
			e.printStackTrace();
		}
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
