/*
 * Stores and reads a two-level region list in the area table: rows with pid 0 are top level, and
 * other rows point at a parent's areaId. Each method opens the database through the inherited
 * helper, does one job and closes it again, so callers need no set-up order. truncateTable empties
 * the table before a fresh addAreas load.
 */
package com.jalnebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnebex.entity.AreaEntity;

import java.util.ArrayList;
import java.util.List;

public class AreaDao extends BaseDao {
	public AreaDao(Context context) {
		super(context);
	}
	
	/**
	 * All inserts share one transaction, so the batch is written at once. db.insert returns -1 for
	 * a row it cannot store instead of throwing, and the commit still goes ahead.
	 */
	public void addAreas(List<AreaEntity> areas) {
		SQLiteDatabase db=this.getDatabaseHelper().getWritableDatabase();
		db.beginTransaction();
		for (AreaEntity area : areas) {
			ContentValues cvs=new ContentValues();
			cvs.put("name", area.getName());
			cvs.put("pinyin", area.getPinyin());
			cvs.put("areaId", area.getAreaId());
			cvs.put("pid", area.getPid());
			db.insert("area", null, cvs);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public List<AreaEntity> getMainAreas() {
		SQLiteDatabase db=this.getDatabaseHelper().getReadableDatabase();
		String sql="SELECT name,pinyin,areaId,pid FROM area WHERE pid=0";
		List<AreaEntity> mainAreas=new ArrayList<AreaEntity>();
		Cursor cursor=db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			AreaEntity area=new AreaEntity();
			// Cursor indexes follow the SELECT column order: 0 name, 1 pinyin, 2 areaId, 3 pid.
			area.setAreaId(cursor.getInt(2));
			area.setName(cursor.getString(0));
			area.setPid(cursor.getInt(3));
			area.setPinyin(cursor.getString(1));
			mainAreas.add(area);
		}
		cursor.close();
		db.close();
		return mainAreas;
	}
	
	public List<AreaEntity> getAreasByPid(int pid) {
		SQLiteDatabase db=this.getDatabaseHelper().getReadableDatabase();
		String sql="SELECT name,pinyin,areaId,pid FROM area WHERE pid="+pid;
		List<AreaEntity> areas=new ArrayList<AreaEntity>();
		Cursor cursor=db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			AreaEntity area=new AreaEntity();
			area.setAreaId(cursor.getInt(2));
			area.setName(cursor.getString(0));
			area.setPid(cursor.getInt(3));
			area.setPinyin(cursor.getString(1));
			areas.add(area);
		}
		cursor.close();
		db.close();
		return areas;
	}

	/**
	 * The id is compared with pid, so it must be an areaId, not the _id key. A single matching row
	 * is enough to return true.
	 */
	public boolean hasChildrenArea(int id) {
		SQLiteDatabase db=this.getDatabaseHelper().getReadableDatabase();
		String sql="SELECT areaId FROM area WHERE pid="+id;
		Cursor cursor=db.rawQuery(sql, null);
		boolean result=false;
		if (cursor.getCount()>0) {
			result=true;
		}
		cursor.close();
		db.close();
		return result;
	}
	
	public void truncateTable() {
		SQLiteDatabase db=this.getDatabaseHelper().getWritableDatabase();
		db.execSQL("DELETE FROM area");
		// Removing the table's sqlite_sequence entry resets the AUTOINCREMENT counter, so the next
		// _id starts again at 1.
		db.execSQL("DELETE FROM sqlite_sequence WHERE name='area'");
		db.close();
	}
}
