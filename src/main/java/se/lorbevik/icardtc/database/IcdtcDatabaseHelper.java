/*
 * Installs a prebuilt SQLite database from the app assets into the app's databases folder and runs
 * raw queries against it. One shared helper comes from getInstance. prepareDatabase must run first
 * so the file exists and is current, then openDatabase opens it read-write, and only after that
 * can query return rows. The file is replaced from assets when the static dbVersion is below 4 and
 * is kept otherwise.
 */
package se.lorbevik.icardtc.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class IcdtcDatabaseHelper extends SQLiteOpenHelper {
	
	private static IcdtcDatabaseHelper 	instance;
	
	/**
	 * Public and never assigned in this class, so it stays 0 unless a caller sets it;
	 * prepareDatabase compares it with 4.
	 */
	public static int					dbVersion;
	
	private static String 				databasePath = "";

	private final Context 				context;
	private SQLiteDatabase 				database;

	
	private IcdtcDatabaseHelper(Context context) {
		super(context, "icdtc.sqlite", null, 1);
		this.context = context;
		IcdtcDatabaseHelper.databasePath = 
				"/data/data/" + context.getApplicationContext().getPackageName() + 
				"/databases/";

	}

	/**
	 * The first call's context fixes the database path for the process; later calls ignore their
	 * argument and return the same helper.
	 */
	public static synchronized IcdtcDatabaseHelper getInstance(Context context) {
		if(instance == null){ 
			instance = new IcdtcDatabaseHelper(context);
		}
		return instance;
	}

	
	/**
	 * Returns true when the asset was copied, either because no file existed or because dbVersion
	 * was below 4, and false when the existing file was kept. A failed copy surfaces as an Error,
	 * not as the declared IOException.
	 */
	public boolean prepareDatabase() throws IOException{
		
		// return bool to state if database has been updated
		
		boolean	retval = true;
		
		if(this.databaseExists()){
			
			if(this.dbVersion < 4){
				
				Log.d("devlog DBA COPY", "new ver");

				dropDatabase();
				
				// Opening through the helper recreates the databases folder and an empty file, so
				// the copy below has somewhere to write.
				SQLiteDatabase db = this.getReadableDatabase();
				db.setVersion(4);
				
                //Copy the database from assets
				try {
					copyDatabaseFromAssets();
					db.setVersion(4);
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
				
			}
			else{
				
				Log.d("devlog DBA COPY", "old ver");
				
				retval = false;
				
			}
	        	
        }else{
        	
        	SQLiteDatabase db = this.getReadableDatabase();
        	        	
            try {
            	Log.d("devlog DBA COPY", "has no ver");
				copyDatabaseFromAssets();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
        }
        
		return retval;
	}
	

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 */
	private boolean databaseExists() {

		SQLiteDatabase checkDB = null;
		boolean retval = true;

		Log.d("devlog", "checkDB");

		try {
			String myPath = databasePath + "icdtc.sqlite";
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e){
			// database does't exist yet.
		}

		if(checkDB != null){
			checkDB.close();
		}

		if(checkDB == null){
			retval = false;
		}

		return retval;
	}
	
	
	private void dropDatabase(){
		
		Log.d("devlog", "dropDB");
		
		this.context.deleteDatabase("icdtc.sqlite");
	}


	/**
	 * Copies database from assets into localfolder
	 * */
	private void copyDatabaseFromAssets() throws IOException{

		// copy from asset folder
    	InputStream externalDbStream = context.getAssets().open("icdtc.sqlite");
 
        //Open the empty db as the output stream
        OutputStream localDbStream = new FileOutputStream(databasePath + "icdtc.sqlite");
 
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read reports no more bytes, so a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes.
        while ((length = externalDbStream.read(buffer)) > 0) {
        	localDbStream.write(buffer, 0, length);
        }
 
        //Close the streams
        localDbStream.flush();
        localDbStream.close();
        externalDbStream.close();
	
	}

	
	/**
	 * Must follow prepareDatabase, because query reads through the database field that is opened
	 * here.
	 */
	public void openDatabase() {
        String dbPath = databasePath + "icdtc.sqlite";
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	
	}
	
	

	@Override
	public synchronized void close() {
 
	    if(database != null)
	    	database.close();
 
	    super.close();
 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.d("devlogdbupgrade", "old = "+oldVersion+" new = "+newVersion);
		
	}
	
	
	/**
	 * Each result row becomes a list of its column values read with getString, so two rows of
	 * columns a and b give [[a1, b1], [a2, b2]]. A query that returns no rows gives an empty list.
	 */
	public ArrayList query(String query, String[] selectionArgs){
		
		ArrayList rootList = new ArrayList();
		ArrayList rowList = new ArrayList();
		
		Cursor cursor = database.rawQuery(query, selectionArgs);
		
		// iterating each row of result
		if (cursor.moveToFirst()) {
			
		    do {
		    	
		    	rowList = new ArrayList();
		    	
		       // iterating column in each row
		       for (int i=0; i<cursor.getColumnCount(); i++) {
	
		    	    // get data as string
	   			   rowList.add(cursor.getString(i));		       
	   	       }
		       
		       rootList.add(rowList);
		       
		    } while (cursor.moveToNext()); // move to next row
		}
		
		// closing cursor
		if(cursor != null && !cursor.isClosed()){
		       cursor.close();
		}
		
		return rootList;
		
	}
	
	
}
