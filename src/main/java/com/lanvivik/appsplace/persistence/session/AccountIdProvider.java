/*
 * Stores one user record (account id, Facebook id, registration id, email) in the appsplaceuser
 * table that AppsPlaceDbHelper creates. Every public call opens a writable connection lazily
 * through openDatabase and closes the connection and the helper in a finally block, so no
 * connection is held between calls. saveAppsPlaceInfo replaces the record by deleting all rows and
 * then inserting. getAccountId and getFacebookId read one column from the first row. Exceptions
 * are caught and never rethrown; their message goes to FlurryAgent.logEvent, keyed by tag.
 */
package com.lanvivik.appsplace.persistence.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class AccountIdProvider.
 * Retrieves and/or saves AppsPlace details like AccountId, GCM Reg ID, Email and FB ID
 */
public final class AccountIdProvider {
	
	/** The tag. */
	private final String tag;
	
	/** The database. */
	private SQLiteDatabase database;
	
	/** The db helper. */
	private SQLiteOpenHelper dbHelper;

	/** The columns. */
	private String[] columns = { "account_id", "facebook_id", "gcm_regid", "email" };

	
	/**
	 * Instantiates a new account provider.
	 *
	 * @param context the context
	 */
	public AccountIdProvider(Context context) {
		super();
		tag = "AppsPlaceDataSource";
		// Building the helper already opens a writable database, which creates the table on first
		// run.
		dbHelper = new AppsPlaceDbHelper(context);
	}
	
	/**
	 * Inserts into new user row.
	 *
	 * @param values the values
	 */
	private void insertRow(ContentValues values){
		try{
			if(database==null ||  !database.isOpen()){
				openDatabase();
			}
			// insert returns the new row's _id, or -1 if SQLite rejects the row; that id then
			// selects the row just written.
			long insertId = database.insert("appsplaceuser", null, values);
			Cursor cursor = database.query("appsplaceuser",  columns, "_id = " + insertId, null, null, null, null);
			
			cursor.moveToFirst();
			cursor.close();
			
		}catch(Exception exception){
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(tag, exception.getMessage());
			FlurryAgent.logEvent("Error on insertAppsPlaceInfo():", parameters);		
		}finally{
			// Runs on success and on failure, so the next call must reopen the connection through
			// openDatabase.
			close();
		}
	}
	
	/**
	 * Open database.
	 */
	private void openDatabase() {
		// getWritableDatabase is called only when no open connection exists; otherwise the current
		// one is reused.
		if(database == null || !database.isOpen()){
			database = dbHelper.getWritableDatabase();
		}
	}
	
	/**
	 * Checks for private details.
	 *
	 * @return true, if successful
	 */
	private boolean hasPrivateDetails(){
		Cursor cursor = null;
		try{
			if(database == null || !database.isOpen()){
				openDatabase();
			}
			
			// COUNT(*) yields exactly one row even for an empty table, so moveToFirst succeeds
			// whenever the query runs and the method returns true; false comes only from a null
			// cursor or a caught exception.
			cursor = database.rawQuery("SELECT COUNT(*) FROM appsplaceuser",null);
			if(cursor==null){
				return false;
			}else{
				if(cursor.moveToFirst()){
					return true;
				}
			}
		}catch(Exception exception){
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(tag, exception.getMessage());
			FlurryAgent.logEvent("Error on hasPrivateDetails():", parameters);
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		return false;
	}
	
public final void close() {
		dbHelper.close();
		database.close();	
	}
	
	
	
	/**
	 * Null arguments are stored as SQL NULL; when both the delete and the insert succeed, the
	 * table holds only the values given here.
	 */
	public final void saveAppsPlaceInfo(String accountId, String facebookId, String gcmRegId, String email) {
		ContentValues values = new ContentValues();
		values.put("account_id", accountId);
		values.put("facebook_id", facebookId);
		values.put("gcm_regid", gcmRegId);
		values.put("email", email);
		if(hasPrivateDetails()){
			try{
				if(database == null || !database.isOpen()){
					openDatabase();
				}
				database.delete("appsplaceuser", null,null);
			}catch(Exception exception){
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put(tag, exception.getMessage());
				FlurryAgent.logEvent("Error on deleteInfoAppsPlace():", parameters);	
			}finally{
				close();
			}
		// The finally above has already closed the connection; insertRow reopens it lazily before
		// inserting.
		insertRow(values);
		}else{
			insertRow(values);
		}
		if(database!=null && database.isOpen()){
			close();
		}
	}
	

	/**
	 * Gets the account id.
	 *
	 * @return the account id
	 */
	public final String getAccountId(){
		Cursor cursor = null;
		try{
			
			if(database == null || !database.isOpen()){
				openDatabase();
			}
			cursor = database.query("appsplaceuser",
					  new String[] { "account_id" }, null, null, null, null, null);
			if(cursor.moveToFirst()){
				return cursor.getString(0);
			}
		}catch(Exception exception){
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("Error retrieving accountId", exception.getMessage());
			FlurryAgent.logEvent("Error", parameters);
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		return null;
	}
	
		
    
    /**
     * Works like getAccountId for the facebook_id column.
     */
    public final String getFacebookId(){
            Cursor cursor = null;
              try{
                           
            			if(database == null || !database.isOpen()){
        					openDatabase();
        				}
            			
            cursor = database.query("appsplaceuser",
                             new String[] { "facebook_id" }, null, null, null, null, null);
                             if(cursor.moveToFirst()){
                      return cursor.getString(0);
            }
              }catch(Exception exception){
            Map<String, String> parameters = new HashMap<String, String>();
                               parameters.put("AppsPlaceDataSource", exception.getMessage());
                               FlurryAgent.logEvent("Error on getFacebookId():", parameters);
              }finally{
            cursor.close();
            close();
              }
          return null;
    }
}
