/*
 * Lazily created singleton SQLiteOpenHelper for the database "newcleaner" at version 1. onCreate
 * runs the create statement from each of the three table classes, and onUpgrade hands version
 * changes to the same three classes. reloadInstance closes the current helper and builds a fresh
 * one under the same class lock that i() uses, so no caller sees a half-replaced instance.
 */
package com.android.cleaner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.cleaner.App;
import com.android.cleaner.boost.BoostCustomAppDB;
import com.android.cleaner.boost.BoostExceptionAppDB;
import com.android.cleaner.clean.CleanExceptionAppDB;

public class DbHelper extends SQLiteOpenHelper {

    public static String TAG = DbHelper.class.getSimpleName();

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "newcleaner";

    private Context mContext;

    private static DbHelper sInstance;

    public static DbHelper i() {
        synchronized (DbHelper.class) {
            if (null == sInstance) {
                sInstance = new DbHelper(App.getContext());
            }
            return sInstance;
        }
    }

    /**
     * Does nothing if no helper was created yet; otherwise it closes the old helper's database
     * before creating the replacement through i(), so the new helper opens its own connection.
     */
    public static void reloadInstance() {
        synchronized (DbHelper.class) {
            if (null != sInstance) {
                sInstance.release();
                sInstance = null;
                System.gc();
                i();
            }
        }
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Runs only when the database file has no schema yet; all three tables are created in this one
     * call.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BoostCustomAppDB.getCreateQuery());
        db.execSQL(BoostExceptionAppDB.getCreateQuery());
        db.execSQL(CleanExceptionAppDB.getCreateQuery());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal or lower versions skip every table upgrade, so downgrades are not handled here.
        if (newVersion > oldVersion) {
            BoostCustomAppDB.onUpgrade(db, oldVersion, newVersion);
            BoostExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
            CleanExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public synchronized void release() {
        close();
    }
}
