package com.android.cleaner.clean;

import android.content.Context;

import com.android.cleaner.App;
import com.android.taflib.helpers.BasePrefsHelperMultiProcess;

/**
 * Clean settings, in their own preference file: whose caches a clean clears (user apps, system
 * apps).
 */
public class CleanSettingsHelper extends BasePrefsHelperMultiProcess {
   public static String KEY_PREF_CLEAN_USER_APPS = "prefCleanUserApps";
   public static String KEY_PREF_CLEAN_SYSTEM_APPS = "prefCleanSystemApps";
   public static String SHARED_PREFERENCES_NAME = "cleanPrefs";
   private static CleanSettingsHelper sInstance = null;

   public CleanSettingsHelper(Context context) {
      super(context);
      setPrefType(KEY_PREF_CLEAN_USER_APPS, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_CLEAN_SYSTEM_APPS, TYPE_BOOLEAN);
   }

   /**
    * Lazy singleton locked on the class. It is built from App.getContext(), so it cannot be used
    * before App.onCreate has set the context.
    */
   public static CleanSettingsHelper i() {
      synchronized (CleanSettingsHelper.class) {
         if (sInstance == null)
            sInstance = new CleanSettingsHelper(App.getContext());
         return sInstance;
      }
   }

   @Override
   protected String getSharedPreferencesName() {
      return SHARED_PREFERENCES_NAME;
   }

   /**
    * Same values as the getter defaults, so a missing key reads the same as a fresh install.
    */
   public void loadDefaultPrefs() {
      setCleanUserApps(true);
      setCleanSystemApps(false);
   }

   public boolean getCleanUserApps() {
      return getBoolean(KEY_PREF_CLEAN_USER_APPS, true);
   }

   public void setCleanUserApps(boolean clean) {
      put(KEY_PREF_CLEAN_USER_APPS, clean);
   }

   /**
    * Returns the stored value only. CleanFragment also requires PRO for the switch, but
    * ReadCacheTask reads this value with no PRO check.
    */
   public boolean getCleanSystemApps() {
      return getBoolean(KEY_PREF_CLEAN_SYSTEM_APPS, false);
   }

   public void setCleanSystemApps(boolean clean) {
      put(KEY_PREF_CLEAN_SYSTEM_APPS, clean);
   }
}
