/*
 * Keeps a search history in the keyword table, ordered newest first by _id. addKeyword records a
 * term, and getKeyword and getCursor read back at most ten recent terms, optionally only those
 * starting with a prefix.
 */
package com.jalnebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class KeywordDao extends BaseDao {
	public KeywordDao(Context context) {
		super(context);
	}
	
	/**
	 * An existing copy is deleted first because the column is UNIQUE. The fresh insert then gets a
	 * larger _id, so repeating a term moves it to the top of the list.
	 */
	public void addKeyword(String keyword) {
		SQLiteDatabase db=this.getDatabaseHelper().getWritableDatabase();
		String sql="SELECT * FROM keyword WHERE keyword=?";
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(keyword)});
		if (cursor.getCount()>0) {
			db.delete("keyword", "keyword=?", new String[]{keyword});
		}
		cursor.close();
		ContentValues cvs=new ContentValues();
		cvs.put("keyword", keyword);
		db.insert("keyword", null, cvs);
		db.close();
	}
	
	
	public String[] getKeyword(String kw) {
		SQLiteDatabase db=this.getDatabaseHelper().getReadableDatabase();
		Cursor cursor;
		if (kw.equals("")) {
			cursor=db.rawQuery("SELECT keyword FROM keyword order by _id desc limit 0,10", null);
		} else {
			// The prefix becomes a LIKE pattern, so "ab" matches "abc". "limit 0,10" means no
			// offset and at most ten rows.
			cursor=db.rawQuery("SELECT keyword FROM keyword WHERE keyword like ? order by _id desc limit 0,10", new String[]{kw+"%"});
		}
		int count=cursor.getCount();
		String[] keywords=new String[0];
		if (count!=0) {
			keywords=new String[count];
			int i=0;
			while (cursor.moveToNext()) {
				keywords[i]=cursor.getString(0);
				i++;
			}
		}
		cursor.close();
		db.close();
		return keywords;
	}
	
	/**
	 * The database stays open here because the returned cursor reads from it, and the caller must
	 * close that cursor. SELECT * keeps _id in the result.
	 */
	public Cursor getCursor(String kw) {
		SQLiteDatabase db=this.getDatabaseHelper().getReadableDatabase();
		Cursor cursor;
		if (kw.equals("")) {
			cursor=db.rawQuery("SELECT * FROM keyword order by _id desc limit 0,10", null);
		} else {
			cursor=db.rawQuery("SELECT * FROM keyword WHERE keyword like ? order by _id desc limit 0,10", new String[]{kw+"%"});
		}
		return cursor;
	};
	
	public void truncateTable() {
		SQLiteDatabase db=this.getDatabaseHelper().getWritableDatabase();
		db.execSQL("DELETE FROM keyword");
		db.execSQL("DELETE FROM sqlite_sequence WHERE name='keyword'");
		db.close();
	}
}
