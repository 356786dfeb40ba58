package com.android.cleaner.boost;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.cleaner.db.AppEntity;
import com.android.cleaner.db.DbHelper;
import com.android.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the CustomApp table of package names. Calls are serialized on the class lock,
 * and errors are logged and swallowed.
 */
public class BoostCustomAppDB {

    public static final String TABLE_NAME = "CustomApp";

    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";

    public static String TAG = "BoostCustomAppDB";

    private Context mContext;
    private SQLiteDatabase mDB;

    public static void add(AppEntity aet){

        synchronized (BoostCustomAppDB.class) {

            try {

                // The check-then-insert runs under the class lock, which keeps one row per package
                // for callers that go through add.
                if (!exists(aet.getPackage())) {

                    // insert returns -1 on failure. The cast to int assumes row ids fit in an int.
                    int id = (int) DbHelper.i().getWritableDatabase().insert(TABLE_NAME, null, getContentValues(aet));

                    aet.setId(id);
                }

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static  synchronized void add(List<AppEntity> apps){
        for (AppEntity app : apps){
            add(app);
        }
    }

    /**
     * col is put into the SQL text as-is, so it must be a column name; only val is bound.
     */
    public static synchronized boolean colExists(String col, String val){
        boolean ret = false;
        try {
            Cursor c = DbHelper.i().getReadableDatabase().query(
                    TABLE_NAME, null, col + "=?", new String[] { val }, null, null, null);

            if(c.getCount() > 0)
                ret = true;

            c.close();

        }catch (Exception e){
            LogHelper.logx(e);
        }
        return ret;
    }

    public static void delete(int id){
        synchronized (BoostCustomAppDB.class) {

            try {

                DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                        new String[] { String.valueOf(id) });

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static void delete(AppEntity aet){
        delete(aet, true);
    }

    /**
     * updateMap isn't used, so both overloads act the same way.
     */
    public static synchronized void delete(AppEntity aet, boolean updateMap){
        synchronized (BoostCustomAppDB.class) {

            try {

                DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                        new String[] { String.valueOf(aet.getId()) });

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static void delete(String pkg){
        delete(pkg, true);
    }

    /**
     * Missing packages are ignored. Deletion is by the stored id, not by package.
     */
    public static synchronized void delete(String pkg, boolean updateMap){
        AppEntity aet = getOneByPackage(pkg);
        if (aet == null) return;

        try{
            DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                    new String[] { String.valueOf(aet.getId()) });

        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    public static void deleteAll(){

        synchronized (BoostCustomAppDB.class) {

            try {

                DbHelper.i().getWritableDatabase().delete(TABLE_NAME, null, null);

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static boolean exists(String pkg){

        synchronized (BoostCustomAppDB.class) {
            return colExists(COL_PACKAGE, pkg);
        }
    }

    public static synchronized  List<AppEntity> getAll() {

        List<AppEntity> appList = new ArrayList<AppEntity>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_NAME;

            SQLiteDatabase db = DbHelper.i().getReadableDatabase();

            Cursor c = db.rawQuery(selectQuery, null);

            // Returns an empty list on an empty table or any error, never null.
            if (c.moveToFirst()) {
                do {
                    AppEntity app = new AppEntity();

                    readCursor(c, app);

                    appList.add(app);

                } while (c.moveToNext());
            }

            c.close();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return appList;
    }

    /**
     * The column order is id, package. Restore uses it as this table's schema.
     */
    public static String[] getColumns(){
        String[] rs = new String[2];

        rs[0] = COL_ID;
        rs[1] = COL_PACKAGE;

        return rs;
    }

    private static ContentValues getContentValues(AppEntity aet){

        ContentValues values = new ContentValues();

        values.put(COL_PACKAGE, aet.getPackage());

        return values;
    }

    public static int getCount(){

        synchronized (BoostCustomAppDB.class) {

            int ct = 0;
            try {
                String selectQuery = "SELECT  * FROM " + TABLE_NAME;

                SQLiteDatabase db = DbHelper.i().getReadableDatabase();

                Cursor c = db.rawQuery(selectQuery, null);
                ct = c.getCount();
                c.close();

            } catch (Exception e) {
                LogHelper.logx(e);
            }
            return ct;
        }

    }

    /**
     * The id is an INTEGER PRIMARY KEY, so SQLite assigns it when insert leaves it out.
     */
    public static String getCreateQuery(){
        return "CREATE TABLE " + TABLE_NAME + "("
                + COL_ID + " INTEGER PRIMARY KEY,"
                + COL_PACKAGE + " TEXT" + ")";
    }

    public static AppEntity getOne(int id){

        synchronized (BoostCustomAppDB.class) {

            AppEntity aet = null;

            try {

                SQLiteDatabase db = DbHelper.i().getReadableDatabase();

                Cursor c = db.query(TABLE_NAME, null, COL_ID + "=?", new String[]{"" + id}, null, null, null, null);

                if (c.moveToFirst()) {
                    aet = new AppEntity();
                    readCursor(c, aet);
                }

                c.close();

            } catch (Exception e) {
                LogHelper.logx(e);

            }
            return aet;
        }
    }


    public static synchronized AppEntity getOne(String col, String val){
        AppEntity aet = null;
        try{

            Cursor c = DbHelper.i().getReadableDatabase().query(TABLE_NAME, null, col + "=?", new String[] {val}, null, null, null, null);

            if (c.moveToFirst()){
                aet = new AppEntity();

                readCursor(c, aet);
            }

            c.close();
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
        return aet;
    }

    public static AppEntity getOneByPackage(String pkg){
        synchronized (BoostCustomAppDB.class) {
            if (pkg != null) {
                return getOne(COL_PACKAGE, pkg);
            }

            return null;
        }

    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The singleton holds the most recent context passed in; the static methods don't use it.
     */
    public static BoostCustomAppDB i(Context ctx){

        Loader.INSTANCE.setContext(ctx);

        return Loader.INSTANCE;
    }

    private static class Loader {
        private static final BoostCustomAppDB INSTANCE = new BoostCustomAppDB();
    }

    /**
     * The table is created only when upgrading from a version below 2, e.g. 1→3 creates it and 2→3
     * does not.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion < 2){
            db.execSQL(getCreateQuery());
        }
    }

    private static void readCursor(Cursor c, AppEntity aet){
        // getColumnIndex returns -1 if the column is missing, and reading index -1 throws, which
        // the callers catch.
        aet.setId(c.getInt(c.getColumnIndex(COL_ID)));
        aet.setPackage(c.getString(c.getColumnIndex(COL_PACKAGE)));
    }

    public static void update(AppEntity aet){

        synchronized (BoostCustomAppDB.class) {

            try {

                DbHelper.i().getWritableDatabase().update(TABLE_NAME, getContentValues(aet), COL_ID + " = ?",
                        new String[] { String.valueOf(aet.getId()) });

            } catch (Exception e) {
                LogHelper.logx(e);
            }

        }

    }

    public void setContext(Context ctx){
        mContext = ctx;
    }

}
