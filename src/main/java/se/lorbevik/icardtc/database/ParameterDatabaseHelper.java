/*
 * Installs the prebuilt mode1_parameters.sqlite database from the app assets into the app's
 * databases folder and serves raw queries from it. Callers take the one shared helper from
 * getInstance, then call prepareDatabase so the file exists and is current, then openDatabase, and
 * then query. Most instance methods are synchronized on that helper, so preparing, copying,
 * opening, querying and closing do not interleave across threads.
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

public class ParameterDatabaseHelper extends SQLiteOpenHelper {
	
	private static ParameterDatabaseHelper 		instance;
	
	/**
	 * Public and unassigned in this class, so it is 0 unless a caller sets it; a value below 18
	 * forces a fresh copy over an existing file.
	 */
	public static int							dbVersion;
	
	private static String 						databasePath = "";

	private final Context 						context;
	private SQLiteDatabase 						database;

	
	private ParameterDatabaseHelper(Context context) {
		super(context, "mode1_parameters.sqlite", null, 1);
		
		this.context = context;

		ParameterDatabaseHelper.databasePath = 
				"/data/data/" + context.getApplicationContext().getPackageName() + 
				"/databases/";
		
	}

	
	/**
	 * Only the first call's context is kept, and it fixes the database path; arguments to later
	 * calls are ignored.
	 */
	public static synchronized ParameterDatabaseHelper getInstance(Context context) {
		
		if(ParameterDatabaseHelper.instance == null){ 
			ParameterDatabaseHelper.instance = new ParameterDatabaseHelper(context);
		}
		return instance;
	}

	
	/**
	 * Returns true when the asset was copied, because no file existed or because dbVersion was
	 * below 18, and false when the existing file was kept. Copy failures surface as an Error
	 * rather than the declared IOException.
	 */
	synchronized public boolean prepareDatabase() throws IOException{
		
		// return bool to state if database has been updated
		
		boolean	retval = true;
		
		if(this.databaseExists()){
			
			if(this.dbVersion < 18){
				
				Log.d("devlog DBAparam COPY", "new ver");

				dropDatabase();
				
				// The old file was deleted just above. Opening through the helper recreates the
				// folder and an empty file, which the asset copy then overwrites.
				SQLiteDatabase db = this.getReadableDatabase();
				db.setVersion(18);
				
                //Copy the database from assets
				try {
					copyDatabaseFromAssets();
					Log.d("devlog DBAparam COPY", "new ver loaded");
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
				
			}
			else{
				
				Log.d("devlog DBAparam COPY", "old ver");
				
				retval = false;
				
			}
	        	
        }else{
        	
        	SQLiteDatabase db = this.getReadableDatabase();
            	        	
            try {
            	Log.d("devlog DBAparam COPY", "has no ver");
				copyDatabaseFromAssets();
				Log.d("devlog DBAparam COPY", "copied");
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
			String myPath = databasePath + "mode1_parameters.sqlite";
			// A missing or unreadable file throws SQLiteException, which leaves checkDB null and
			// makes the result false.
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
		
		this.context.deleteDatabase("mode1_parameters.sqlite");
	}


	/**
	 * Copies database from assets into localfolder
	 * */
	synchronized private void copyDatabaseFromAssets() throws IOException{

		// copy from asset folder
    	InputStream externalDbStream = context.getAssets().open("mode1_parameters.sqlite");
 
        //Open the empty db as the output stream
        OutputStream localDbStream = new FileOutputStream(databasePath + "mode1_parameters.sqlite");
 
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Streams the asset in 1024-byte chunks until read reports no more data, so a 3000-byte
        // file is written as 1024, 1024 and 952 bytes.
        while ((length = externalDbStream.read(buffer)) > 0) {
        	localDbStream.write(buffer, 0, length);
        }
 
        //Close the streams
        localDbStream.flush();
        localDbStream.close();
        externalDbStream.close();
	
	}

	
	/**
	 * Must follow prepareDatabase, since query reads through the database field that is opened
	 * here.
	 */
	synchronized public void openDatabase() {
        String dbPath = databasePath + "mode1_parameters.sqlite";
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	
	}
	
	

	@Override
	synchronized public void close() {
 
	    if(database != null)
	    	database.close();
 
	    super.close();
 
	}

	@Override
	synchronized public void onCreate(SQLiteDatabase db) {

		// Runs only when the helper itself creates a new file, such as the empty file made before
		// an asset copy.
		db.setVersion(18);
        
 
	}

	
	@Override
	synchronized public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.d("devlogdbupgrade", "old = "+oldVersion+" new = "+newVersion);
		
	}
	
	
	/**
	 * Returns every result row as a list of its column values read through getString. A query
	 * yielding rows (1, x) and (2, y) gives [[1, x], [2, y]], and a query with no rows gives an
	 * empty list.
	 */
	synchronized public ArrayList query(String query, String[] selectionArgs){
		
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
