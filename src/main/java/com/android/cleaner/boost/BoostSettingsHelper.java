package com.android.cleaner.boost;

import android.content.Context;

import com.android.cleaner.App;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.taflib.helpers.BasePrefsHelperMultiProcess;

/**
 * Boost settings, in their own preference file: close all apps but the whitelist, or only the
 * custom list; and which kinds of apps (user, system) a boost closes.
 */
public class BoostSettingsHelper extends BasePrefsHelperMultiProcess {
   public static String SHARED_PREFERENCES_NAME = "boostPrefs";
   private static BoostSettingsHelper sInstance = null;

   public BoostSettingsHelper(Context context) {
      super(context);
      // The keys are the SettingsHelper constants, but they are stored in this file; each is
      // registered as a boolean with the base class.
      setPrefType(SettingsHelper.KEY_PREF_CLOSE_ALL, TYPE_BOOLEAN);
      setPrefType(SettingsHelper.KEY_PREF_CLOSE_USER_APPS, TYPE_BOOLEAN);
      setPrefType(SettingsHelper.KEY_PREF_CLOSE_SYSTEM_APPS, TYPE_BOOLEAN);
   }

   /**
    * Lazy singleton locked on the class. It is built from App.getContext(), so it cannot be used
    * before App.onCreate has set the context.
    */
   public static BoostSettingsHelper i() {
      synchronized (BoostSettingsHelper.class) {
         if (sInstance == null)
            sInstance = new BoostSettingsHelper(App.getContext());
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
      setCloseAll(true);
      setCloseUserApps(true);
      setCloseSystemApps(false);
   }

   public boolean getCloseAll() {
      return getBoolean(SettingsHelper.KEY_PREF_CLOSE_ALL, true);
   }

   public void setCloseAll(boolean closeAll) {
      put(SettingsHelper.KEY_PREF_CLOSE_ALL, closeAll);
   }

   public boolean getCloseUserApps() {
      return getBoolean(SettingsHelper.KEY_PREF_CLOSE_USER_APPS, true);
   }

   public void setCloseUserApps(boolean close) {
      put(SettingsHelper.KEY_PREF_CLOSE_USER_APPS, close);
   }

   public boolean getCloseSystemApps() {
      return getBoolean(SettingsHelper.KEY_PREF_CLOSE_SYSTEM_APPS, false);
   }

   public void setCloseSystemApps(boolean close) {
      put(SettingsHelper.KEY_PREF_CLOSE_SYSTEM_APPS, close);
   }
}
