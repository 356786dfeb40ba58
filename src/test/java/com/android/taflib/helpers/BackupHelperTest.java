package com.android.taflib.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each db() call opens the same "db" file at version 1, so onCreate only builds the table while
 * the file is new and the rows persist between calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupHelperTest {
   static Context ctx = RuntimeEnvironment.getApplication();

   static SQLiteOpenHelper db() {
      return new SQLiteOpenHelper(ctx, "db", null, 1) {
         public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE App(id INTEGER PRIMARY KEY, pkg TEXT, note TEXT)");
         }

         public void onUpgrade(SQLiteDatabase db, int o, int n) {
         }
      };
   }

   static String rows() {
      SQLiteOpenHelper h = db();
      StringBuilder sb = new StringBuilder();
      // ORDER BY id keeps the joined row string stable for the equality check.
      try (Cursor c = h.getReadableDatabase().rawQuery("SELECT id, pkg, note FROM App ORDER BY id", null)) {
         while (c.moveToNext())
            sb.append(c.getInt(0)).append(c.getString(1)).append(c.getString(2)).append(';');
      }
      h.close();
      return sb.toString();
   }

   @Test
   public void exportThenImportRestoresDatabaseAndPrefsButExcludedKeys() {
      // Only id and pkg are listed, so an import brings back those columns and leaves note null.
      BackupHelper.TableSchema[] tables = {new BackupHelper.TableSchema("App", new String[]{"id", "pkg"})};
      assertFalse(BackupHelper.checkImportDbExists(ctx, "bk", "db"));
      // Nothing is exported yet, so import reports false.
      assertFalse(BackupHelper.importDatabase(ctx, "bk", "db", tables));

      SQLiteOpenHelper h = db();
      h.getWritableDatabase().execSQL("INSERT INTO App VALUES (3, 'a', 'x'), (5, 'b', 'y')");
      h.close();
      LogReporter prefs = new LogReporter(ctx);
      prefs.setLog("old log");
      prefs.put("lang", "fr");
      assertTrue(BackupHelper.exportDatabase(ctx, "bk", "db"));
      assertTrue(BackupHelper.exportSharedPreferences(ctx, "bk", prefs));
      assertTrue(BackupHelper.checkImportDbExists(ctx, "bk", "db"));
      assertTrue(BackupHelper.checkImportPrefsExist(ctx, "bk", prefs.getName()));
      // Every named preferences file must be in the backup; "other" never was, so this is false.
      assertFalse(BackupHelper.checkImportPrefsExist(ctx, "bk", prefs.getName(), "other"));

      h = db();
      h.getWritableDatabase().execSQL("DELETE FROM App WHERE id = 3");
      h.getWritableDatabase().execSQL("INSERT INTO App VALUES (9, 'c', 'z')");
      h.close();
      prefs.setLog("new log");
      prefs.put("lang", "de");

      assertTrue(BackupHelper.importDatabase(ctx, "bk", "db", tables));
      // KEY_LOGS is excluded, so the log keeps "new log" while lang returns to "fr".
      assertTrue(BackupHelper.importSharedPreferences(ctx, "bk", prefs, Collections.singletonList(prefs.KEY_LOGS)));
      // Row 3 is back, row 9 is gone, and note is null in both because it was not a listed column.
      assertEquals("3anull;5bnull;", rows());
      assertEquals("fr", prefs.getString("lang", null));
      assertEquals("new log", prefs.getLog());
   }
}
