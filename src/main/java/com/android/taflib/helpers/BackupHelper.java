package com.android.taflib.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies the app's database and preference stores into a backup folder under the app's storage
 * directory, and back. Every method answers false on failure instead of throwing.
 */
public class BackupHelper {

    /** A table and the columns of it that an import takes from the backup. */
    public static class TableSchema {
        String mTableName;
        String[] mColumns;

        public TableSchema(String tableName, String[] columns) {
            mTableName = tableName;
            mColumns = columns;
        }
    }

    static File getFile(Context ctx, String folder, String name) {
        // The path is storage dir / app label / folder / name, so a changed app label moves the
        // backup location.
        return new File(new File(StorageHelper.getStorageDir(AppHelper.getAppName(ctx)), folder), name);
    }

    static File getPrefsFile(Context ctx, String folder, String prefsName) {
        // For example, a store named "settings" is kept in "settings.prefs".
        return getFile(ctx, folder, prefsName + ".prefs");
    }

    public static boolean checkImportDbExists(Context ctx, String folder, String dbName) {
        try {
            // A directory or a missing path answers false.
            return getFile(ctx, folder, dbName).isFile();
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    public static boolean checkImportPrefsExist(Context ctx, String folder, String... prefsNames) {
        try {
            // Every listed store must exist. With no names given the answer is true.
            for (String name : prefsNames)
                if (!getPrefsFile(ctx, folder, name).isFile())
                    return false;
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    /** Copies the database file; the caller closes its connection first. */
    public static boolean exportDatabase(Context ctx, String folder, String dbName) {
        try {
            File target = getFile(ctx, folder, dbName);
            // If mkdirs fails, opening the stream throws and the method answers false.
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(ctx.getDatabasePath(dbName));
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                // Copies until read reports end of file.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    /** Replaces the rows of each listed table in the live database with the backup's rows. */
    public static boolean importDatabase(Context ctx, String folder, String dbName, TableSchema[] tables) {
        // The backup is opened read-only, so an import never alters it. Both databases are closed
        // on every path.
        try (SQLiteDatabase backup = SQLiteDatabase.openDatabase(getFile(ctx, folder, dbName).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(dbName).getPath(),
                     null, SQLiteDatabase.OPEN_READWRITE)) {
            // One transaction spans all tables, so any failure leaves every live table with its
            // old rows.
            db.beginTransaction();
            try {
                for (TableSchema table : tables) {
                    // Rows are deleted before inserting, so each table ends up holding only the
                    // backup's rows. Columns that are not listed take their defaults.
                    db.delete(table.mTableName, null, null);
                    try (Cursor c = backup.query(table.mTableName, table.mColumns, null, null, null, null, null)) {
                        while (c.moveToNext()) {
                            ContentValues values = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(c, values);
                            // insertOrThrow turns a constraint failure into an exception, so the
                            // whole import rolls back instead of skipping the row.
                            db.insertOrThrow(table.mTableName, null, values);
                        }
                    }
                }
                // Marked only after all tables; endTransaction then commits, and otherwise rolls
                // back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    public static boolean exportSharedPreferences(Context ctx, String folder, BasePrefsHelperMultiProcess prefs) {
        try {
            File target = getPrefsFile(ctx, folder, prefs.getName());
            target.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(target))) {
                // Copied into a HashMap, which is Serializable, so importSharedPreferences can
                // read it back as a map.
                out.writeObject(new HashMap<>(prefs.getPrefs().getAll()));
            }
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    /** Puts the backed-up values into the store, leaving the keys in excludeKeys as they are. */
    public static boolean importSharedPreferences(Context ctx, String folder, BasePrefsHelperMultiProcess prefs,
                                                  List<String> excludeKeys) {
        try (ObjectInputStream in = new ObjectInputStream(
                new FileInputStream(getPrefsFile(ctx, folder, prefs.getName())))) {
            SharedPreferences.Editor editor = prefs.getPrefs().edit();
            // Keys missing from the backup keep their current values. put drops values that are
            // not Boolean, Integer or String.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) in.readObject()).entrySet())
                if (excludeKeys == null || !excludeKeys.contains(entry.getKey()))
                    BasePrefsHelperMultiProcess.put(editor, (String) entry.getKey(), entry.getValue());
            // The answer is commit's result, so a failed write answers false.
            return editor.commit();
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }
}
