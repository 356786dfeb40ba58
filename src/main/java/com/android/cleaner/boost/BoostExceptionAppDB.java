/*
 * Keeps a list of package names in the "TargetApp" SQLite table, reached through the shared
 * DbHelper database, and offers static add, lookup, update, delete and listing operations on it.
 * Every public operation locks on the class object, either in a synchronized block or as a static
 * synchronized method, so calls from different threads run one at a time. Database errors are
 * logged through LogHelper and swallowed, so callers get false, 0, null or an empty list instead.
 * The first getAll call fills the table with installed packages whose names begin with
 * "com.android." and records that in SettingsHelper, so later calls only read.
 */
package com.android.cleaner.boost;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.cleaner.App;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.db.DbHelper;
import com.android.cleaner.logic.SystemUtil;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class BoostExceptionAppDB {
    public static String TAG = "BoostExceptionAppDB";

    public static final String TABLE_NAME = "TargetApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";

    private Context mContext;
    private SQLiteDatabase mDB;


    /**
     * A public static factory method i() that returns the shared instance of the class.
     */
    public static BoostExceptionAppDB i(Context context) {
        // Each call replaces the context on the single shared instance, so the context from the
        // most recent caller is the one kept.
        BoostExceptionAppDB.Loader.INSTANCE.setContext(context);
        return BoostExceptionAppDB.Loader.INSTANCE;
    }

    //the Initialization-on-demand holder idiom for the shared instance.
    private static class Loader {
        private static final BoostExceptionAppDB INSTANCE = new BoostExceptionAppDB();
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Insert new Object in DB
     */
    public static void add(AppEntity appEntity) {
        synchronized (BoostExceptionAppDB.class) {
            try {
                // A package that is already stored is skipped and the entity keeps its old id. The
                // check and the insert run under the same class lock, so two threads in this class
                // adding the same package cannot both insert it.
                if (!exists(appEntity.getPackage())) {

                    SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                    ContentValues values = getContentValues(appEntity);
                    // SQLiteDatabase.insert returns -1 on failure, which then becomes the entity's
                    // id. The cast to int would cut off row ids above Integer.MAX_VALUE.
                    long id = db.insert(TABLE_NAME, null, values);

                    appEntity.setId((int) id);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * Columns are found by name, so this works with the full-row queries used here whatever the
     * column order.
     */
    private static void readCursor(Cursor cursor, AppEntity appEntity) {

        appEntity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        appEntity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));

    }

    /**
     * The column name is joined into the where clause as text, and only the value is bound as an
     * argument. The result is true when at least one row matches, and false when none do or the
     * query throws.
     */
    public static synchronized boolean colExists(String columnName, String value) {
        boolean ret = false;
        try {
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            String where = columnName + "=?";
            String[] whereArgs = new String[]{value};
            Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);

            if (cursor.getCount() > 0) {
                ret = true;
            }

            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    /**
     * Delete Object from DB
     */
    public static void delete(int id) {
        synchronized (BoostExceptionAppDB.class) {
            try {

                // An id that matches no row deletes nothing and raises no error.
                DbHelper.i().getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static void delete(AppEntity appEntity) {
        synchronized (BoostExceptionAppDB.class) {
            // The class lock is reentrant, so calling the locked three-argument overload while
            // holding it does not block.
            delete(appEntity, true);
        }
    }

    //common delete method
    public static void delete(AppEntity appEntity, boolean shouldDeleteFile) {
        synchronized (BoostExceptionAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(appEntity.getId())});

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static synchronized void delete(String packageName) {

        // The row is found first and then deleted by its id. getOne reads only the first matching
        // row, so only one row is removed even if the package appears more than once. A null name
        // finds nothing and deletes nothing.
        AppEntity e = getOneByPackage(packageName);

        if (e != null) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(e.getId())});

            } catch (Exception ex) {
                LogHelper.logx(ex);
            }
        }
    }

    /**
     * Delete all Object from DB
     */
    public static void deleteAll() {
        synchronized (BoostExceptionAppDB.class) {
            try {

                SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                // A null where clause removes every row. The SettingsHelper flag is not cleared,
                // so getAll will not refill the table afterwards.
                db.delete(TABLE_NAME, null, null);

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }


    /**
     * Get all Object from DB
     */
    public static synchronized List<AppEntity> getAll() {
        List<AppEntity> list = new ArrayList<AppEntity>();

        try {

            // The flag stays false until the loop finishes. If getInstalledApps throws, the next
            // call tries again, and add's exists check stops packages from being stored twice.
            if (!SettingsHelper.i().getDbInitialized()) {
                List<String> installedApps = SystemUtil.getInstalledApps(App.getContext(), false, true);

                for (String packageName : installedApps) {
                    // For example, "com.android.settings" is stored and "org.example.app" is not.
                    if (packageName.startsWith("com.android.")) {
                        AppEntity app = new AppEntity(packageName);
                        add(app);
                    }
                }

                SettingsHelper.i().setDbInitialized(true);
            }

            String query = "SELECT  * FROM " + TABLE_NAME;

            SQLiteDatabase db = DbHelper.i().getReadableDatabase();

            Cursor cursor = db.rawQuery(query, null);

            // moveToFirst returns false on an empty table, so the list comes back empty rather
            // than null.
            if (cursor.moveToFirst()) {
                do {

                    AppEntity appEntity = new AppEntity();
                    readCursor(cursor, appEntity);

                    list.add(appEntity);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return list;
    }

    /**
     * Get count of objects in database.
     */
    public static int getCount() {
        synchronized (BoostExceptionAppDB.class) {
            int ret = 0;
            try {

                // The count comes from a cursor over every row, so the cost grows with the table
                // size.
                String selectQuery = "SELECT  * FROM " + TABLE_NAME;

                SQLiteDatabase db = DbHelper.i().getReadableDatabase();

                Cursor cursor = db.rawQuery(selectQuery, null);

                ret = cursor.getCount();

                cursor.close();
            } catch (Exception e) {
                LogHelper.logx(e);
            }
            return ret;
        }
    }

    /**
     * Get object by primary key (id)
     */
    public static synchronized AppEntity getOne(int id) {
        AppEntity e = null;

        // This call sits outside the try block, so a failure to open the database propagates to
        // the caller instead of returning null.
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();

        try {

            String where = "id=?";
            String[] whereArgs = new String[]{"" + id};
            Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null, null);

            if (cursor.moveToFirst()) {
                e = new AppEntity();
                readCursor(cursor, e);
            }

            cursor.close();

        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
        return e;
    }

    /**
     * Get object by the value of a given column
     */
    public static synchronized AppEntity getOne(String colName, String value) {
        AppEntity e = null;

        // As in getOne(int), opening the database is outside the try block, so a failure there
        // reaches the caller. The column name is joined into the where clause as text.
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();

        try {

            String where = colName + "=?";
            String[] whereArgs = new String[]{value};
            Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null, null);

            if (cursor.moveToFirst()) {
                e = new AppEntity();
                readCursor(cursor, e);
            }

            cursor.close();

        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
        return e;
    }

    /**
     * Updates Object in DB
     */
    public static void update(AppEntity appEntity) {
        synchronized (BoostExceptionAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                ContentValues values = getContentValues(appEntity);

                // Only the package column is written, to the row whose id equals the entity's id.
                // An id that matches no row, such as 0 for an entity that was never inserted,
                // changes nothing.
                db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(appEntity.getId())});
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * The id is left out, so on insert SQLite assigns it through the INTEGER PRIMARY KEY column.
     */
    private static ContentValues getContentValues(AppEntity appEntity) {
        //put the column that you need to insert with unique values
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, appEntity.getPackage());
        return values;
    }

    public static AppEntity getOneByPackage(String name) {
        synchronized (BoostExceptionAppDB.class) {

            AppEntity e = null;

            // A null name returns null without querying the database.
            if (name != null) {
                e = getOne(COL_PACKAGE, name);
            }
            return e;
        }
    }

    public static boolean exists(String packageName) {
        synchronized (BoostExceptionAppDB.class) {
            return colExists(COL_PACKAGE, packageName);
        }
    }

    /**
     * This method should be called when db is created for the first time
     */
    public static String getCreateQuery() {
        // The package column has no UNIQUE constraint. Only add's exists check keeps packages
        // distinct, and update does not check for duplicates.
        return "CREATE TABLE " + TABLE_NAME + "(" +
                        COL_ID + " INTEGER PRIMARY KEY," +
                        COL_PACKAGE + " TEXT" +
                        ")";
    }

    /**
     * This update method should be called
     * every time when db version is upgraded
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The columns are returned in the same order as they are declared in getCreateQuery.
     */
    public static String[] getColumns() {
        return new String[]{COL_ID, COL_PACKAGE};
    }
}
