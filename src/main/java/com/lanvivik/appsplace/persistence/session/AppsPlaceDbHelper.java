/*
 * Creates and versions the SQLite file that holds the appsplaceuser table, and opens it for
 * writing as soon as the helper is built.
 */
package com.lanvivik.appsplace.persistence.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class AppsPlaceDbHelper.
 */
public final class AppsPlaceDbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	/**
	 * Instantiates a new Apps place database helper.
	 *
	 * @param context the context
	 */
	public AppsPlaceDbHelper(Context context) {
		// Version 1 with no cursor factory; raising the version makes SQLiteOpenHelper call
		// onUpgrade on the next open.
		super(context, "appsplace.db", null, 1);
		database = this.getWritableDatabase();
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public final void onCreate(SQLiteDatabase database) {
		// AUTOINCREMENT gives each inserted row a new _id that is never reused; the four data
		// columns are text and accept null.
		String sql = "create table appsplaceuser"
				+ "(_id integer primary key autoincrement,"
	            + "account_id text,gcm_regid text, email text, facebook_id text" + " );";
		database.execSQL(sql);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Upgrading drops the table with every stored row, so the saved account details are lost
		// until they are saved again.
		database.execSQL("DROP TABLE IF EXISTS appsplaceuser");
		String sql = "create table appsplaceuser"
				+ "(_id integer primary key autoincrement,"
	            + "account_id text,gcm_regid text, email text, facebook_id text" +  " );";
		database.execSQL(sql);
	}

}
