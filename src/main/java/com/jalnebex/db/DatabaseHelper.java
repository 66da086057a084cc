/*
 * Opens the app's single SQLite file and creates its four tables the first time it is opened. Area
 * and category rows carry an autoincrement _id beside their own areaId or categoryId, plus a pid
 * that points at a parent row. Keyword values are unique.
 */
package com.jalnebex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "hao224.db"; // 数据库名字
	public static final String TABLE_CITY = "city"; // 城市表名
	public static final String TABLE_AREA = "area"; // 地区表名
	public static final String TABLE_CATEGORY = "category"; // category表名
	public static final String TABLE_KEYWORD = "keyword"; // keyword表名
	private static final int DB_VERSION = 1; // 数据库版本

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * A dbVersion above the stored one makes SQLiteOpenHelper call onUpgrade, which leaves the
	 * tables unchanged. A lower one falls to the default onDowngrade, which throws.
	 */
	public DatabaseHelper(Context context,int dbVersion) {
		super(context, DB_NAME, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CREATE TABLE IF NOT EXISTS lets these statements run again against a file that already
		// has the tables.
		String createCitySql = "CREATE TABLE IF NOT EXISTS " 
				+ TABLE_CITY+ "(cityId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pinyin VARCHAR(20),name VARCHAR(10),first_word VARCHAR(1),type VARCHAR(5))";
		db.execSQL(createCitySql);
		String createAreaSql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_AREA + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,areaId INTEGER,"
				+ "pinyin VARCHAR(20),name VARCHAR(10),pid INTEGER)";
		db.execSQL(createAreaSql);
		String createCategorySql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_CATEGORY + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,categoryId INTEGER,"
				+ "pinyin VARCHAR(20),name VARCHAR(10),pid INTEGER)";
		db.execSQL(createCategorySql);
		String createKeywordSql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_KEYWORD + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,keyword VARCHAR(10) UNIQUE)";
		db.execSQL(createKeywordSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
