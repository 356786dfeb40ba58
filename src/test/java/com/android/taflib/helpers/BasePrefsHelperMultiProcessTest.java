package com.android.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasePrefsHelperMultiProcessTest {
   static Context ctx = RuntimeEnvironment.getApplication();

   /** Registered like SettingsHelper: "first" as boolean although it is kept as an int. */
   static class Store extends BasePrefsHelperMultiProcess {
      Store() {
         super(ctx);
         setPrefType("first", TYPE_BOOLEAN);
         setPrefType("notify", TYPE_BOOLEAN);
         setPrefType("lang", TYPE_STRING);
      }

      @Override
      protected String getSharedPreferencesName() {
         return "store";
      }
   }

   @Test
   public void valuesAndSubKeysRoundTripAcrossInstances() {
      // b reads what a wrote, with nothing done in between.
      Store a = new Store(), b = new Store();
      a.put("first", 777);
      a.put("notify", true);
      a.put("lang", "fr");
      a.put("proc", "com.x", true);
      // Stored false must read back as false, not as the default true passed below.
      a.put("7", "consumed", false);
      assertEquals(777, b.getInt("first", 0));
      assertTrue(b.getBoolean("notify", false));
      assertEquals("fr", b.getString("lang", null));
      assertTrue(b.contains("proc", "com.x") && b.getBoolean("proc", "com.x", false));
      // Sub keys are separate, so "com.y" is absent although "com.x" is set.
      assertFalse(b.contains("proc", "com.y") || b.getBoolean("7", "consumed", true));
   }

   @Test
   public void exportAndImportWithTheScreenPrefs() {
      Store store = new Store();
      store.put("first", 777);
      store.put("lang", "fr");
      store.put("proc", "com.x", true);
      SharedPreferences screen = ctx.getSharedPreferences("screen", Context.MODE_PRIVATE);
      store.exportPrefs(screen);
      // "first" is registered as boolean but exported as the int it holds.
      assertEquals(777, screen.getInt("first", 0));
      assertEquals("fr", screen.getString("lang", null));
      // Values under a sub key are left out of the export.
      assertFalse(screen.contains("proc_com.x"));

      screen.edit().putString("lang", "de").putBoolean("notify", true).commit();
      store.importPref("lang", screen);
      store.importPref("notify", screen);
      // A fresh instance sees each imported key.
      assertEquals("de", new Store().getString("lang", null));
      assertTrue(new Store().getBoolean("notify", false));

      ListPreference pref = new ListPreference(ctx);
      pref.setEntries(new String[]{"English", "Deutsch"});
      pref.setEntryValues(new String[]{"en", "de"});
      // The summary is the entry whose value matches the stored "de".
      store.updatePreferenceSummary(ctx, pref, "lang");
      assertEquals("Deutsch", pref.getSummary());
   }
}
