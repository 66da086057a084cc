/*
 * Shared base for the DAOs: each instance builds its own DatabaseHelper from the given Context,
 * and subclasses reach the database only through getDatabaseHelper.
 */
package com.jalnebex.db;

import android.content.Context;

public abstract class BaseDao {
	private DatabaseHelper dbHelper;
	public BaseDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
	
	public BaseDao(Context context,int newVersion) {
		dbHelper = new DatabaseHelper(context,newVersion);
	}
	
	public DatabaseHelper getDatabaseHelper() {
		return this.dbHelper;
	}
}
