/*
 * Stores the package names that cache cleaning must skip, in the SQLite table ExceptionApp with an
 * integer id column and a package column, through the shared DbHelper database. All access goes
 * through static methods that lock on the class. Nearly all of them catch and log exceptions,
 * returning false, an empty list, null or zero instead of throwing. add() checks exists() first,
 * so rows added through it hold distinct package names. Every delete variant removes rows by id,
 * looking the id up first when it is given a package name.
 */
package com.android.cleaner.clean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.cleaner.App;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.db.DbHelper;
import com.android.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class CleanExceptionAppDB
{
	public static String TAG = "CleanExceptionAppDB";
	/**
	 * Returns the lazily built single instance held by Loader and sets its context on every call;
	 * the static methods below do not use that context.
	 */
	public static CleanExceptionAppDB i() {CleanExceptionAppDB db = Loader.INSTANCE; db.setContext(App.getContext()); return db;}

	private Context mContext;
	private SQLiteDatabase mDB;


	public void setContext(Context context) {this.mContext = context;}

	private static class Loader {static final CleanExceptionAppDB INSTANCE = new CleanExceptionAppDB();}
	/**
	 * Upgrades leave the table unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {}

	public static final String  TABLE_NAME = "ExceptionApp";
	private static final String COL_ID = "id";
	private static final String COL_PACKAGE    = "package";


	/**
	 * The insert's return value becomes the entry's id. Because id is INTEGER PRIMARY KEY, that
	 * value is the row id, or -1 if the insert fails. A package already present is not inserted,
	 * and the entry's id is left unchanged.
	 */
	public static void               add (AppEntity entry) {synchronized(CleanExceptionAppDB.class) {try {if(!exists(entry.getPackage())) {entry.setId((int) DbHelper.i().getWritableDatabase().insert(TABLE_NAME, null, getContentValues(entry)));} } catch(Exception e) {LogHelper.logx(e);}}}
	public static synchronized boolean colExists(String col, String value)
	{
		boolean returnValue = false;
		int count = 0;
		Cursor c;
		try
		{
			// The column name is concatenated into the selection, while the value is bound as an
			// argument; one or more matching rows give true.
			c = DbHelper.i().getReadableDatabase().query(TABLE_NAME, null, col + "=?", new String[]
					{value}, null, null, null);
			count = c.getCount();
			if (count > 0)
				returnValue = true;
			c.close();
		}
		catch(Exception e) {LogHelper.logx(e);}
		return returnValue;
	}
	public static void               delete (int entId) {synchronized(CleanExceptionAppDB.class) {try {DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(entId)});} catch(Exception e) {LogHelper.logx(e);}}}
	public static void               delete (AppEntity entry) {synchronized(CleanExceptionAppDB.class) {delete(entry,true);}}
	public static void               delete (AppEntity entry, boolean dbf) {synchronized(CleanExceptionAppDB.class) {try {DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(entry.getId())});} catch(Exception e) {LogHelper.logx(e);}}}
	/**
	 * Looks up the row by package name and deletes it by id; an unknown name does nothing.
	 */
	public static synchronized void  delete (String packagename)
	{
		AppEntity entry =  getOneByPackage(packagename);
		if(entry!=null)
		{
			try {
				DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(entry.getId())});
			} catch (Exception e) {
				LogHelper.logx(e);
			}
		}
	}
	public static void               deleteAll() {synchronized(CleanExceptionAppDB.class) {try {DbHelper.i().getWritableDatabase().delete(TABLE_NAME, null, null);} catch(Exception e) {LogHelper.logx(e);}}}
	public static boolean            exists (String packagename) {synchronized(CleanExceptionAppDB.class) {return colExists(COL_PACKAGE,packagename);}}
	public static synchronized List<AppEntity> getAll()
	{
		List<AppEntity>      list = new ArrayList<>();
		try
		{
			SQLiteDatabase db = DbHelper.i().getReadableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_NAME;
			Cursor cursor = db.rawQuery(selectQuery, null);
			// moveToFirst returns false on an empty table, which gives an empty list.
			if(cursor.moveToFirst())
			{
				do {
					AppEntity entry = new AppEntity();
					readCursor(cursor, entry);
					list.add(entry);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e) {LogHelper.logx(e);}
		return list;
	};
	public static String[] getColumns() {return new String[]{ COL_ID,COL_PACKAGE};}
	/**
	 * The id is not written, so SQLite assigns it on insert and leaves it as it is on update.
	 */
	private static ContentValues     getContentValues (AppEntity entry)
	{
		ContentValues values = new ContentValues();
		values.put(COL_PACKAGE, entry.getPackage());
		return values;
	}
	public static int                getCount()
	{
		int count = 0;
		synchronized(CleanExceptionAppDB.class)
		{
			try {
				SQLiteDatabase db = DbHelper.i().getReadableDatabase();
				String selectQuery = "SELECT  * FROM " + TABLE_NAME;
				Cursor cursor = db.rawQuery(selectQuery, null);
				// Counts rows by loading the full table and reading the cursor's row count.
				count = cursor.getCount();
				cursor.close();
			}
			catch(Exception e) {LogHelper.logx(e);}
		}
		return count;
	};
	public static String getCreateQuery()
	{
		StringBuilder builder = new StringBuilder();
		// Builds CREATE TABLE ExceptionApp(id INTEGER PRIMARY KEY,package TEXT); the package
		// column has no unique constraint, so uniqueness depends on add().
		builder.append("CREATE TABLE ").append(TABLE_NAME).append("(").append(COL_ID + " INTEGER PRIMARY KEY,").append(COL_PACKAGE + " TEXT").append(")");


		return builder.toString();
	}
	public static synchronized AppEntity  getOne(int id)
	{
		AppEntity rValue = null;
		SQLiteDatabase db = DbHelper.i().getReadableDatabase();
		try
		{
			Cursor c = db.query(TABLE_NAME, null, COL_ID + "=?", new String[]{id + ""}, null, null, null, null);
			// Only the first matching row is read; if there is none, the result is null.
			if(c.moveToFirst())
			{
				rValue = new AppEntity();
				readCursor(c, rValue);
			}
			c.close();
		}
		catch(Exception e) {LogHelper.logx(e);}
		return rValue;
	}
	public static synchronized  AppEntity getOne(String column, String value)
	{
		AppEntity rValue = null;
		SQLiteDatabase db = DbHelper.i().getReadableDatabase();
		try
		{
			Cursor c = db.query(TABLE_NAME, null, column + "=?", new String[]{value}, null, null, null, null);
			if(c.moveToFirst())
			{
				rValue = new AppEntity();
				readCursor(c, rValue);
			}
			else
				rValue = null;
			c.close();
		}
		catch(Exception e) {LogHelper.logx(e);}
		return rValue;
	}
	/**
	 * A null name returns null at once, without querying.
	 */
	public static AppEntity          getOneByPackage(String packagename) {synchronized (CleanExceptionAppDB.class) { if (packagename == null) return null; return getOne(COL_PACKAGE, packagename);}};
	public static String             getTableName() { return TABLE_NAME; }
	private static void readCursor(Cursor cursor, AppEntity en)
	{
		// Columns are found by name, so their order in the table does not matter.
		en.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
		en.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));

	}
	/**
	 * Rewrites the package of the row that has the entry's id; an id that matches no row changes
	 * nothing.
	 */
	public static void update(AppEntity entry) {synchronized(CleanExceptionAppDB.class) {try {DbHelper.i().getWritableDatabase().update(TABLE_NAME, getContentValues(entry), COL_ID + " = ?", new String[]{String.valueOf(entry.getId())});} catch(Exception e) {LogHelper.logx(e);}}}

}
