package com.android.cleaner;

import android.app.Application;
import android.content.Context;

import com.android.cleaner.boost.BoostSettingsHelper;
import com.android.cleaner.clean.CleanSettingsHelper;
import com.android.cleaner.db.DbHelper;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.cleaner.pro.ProHelper;
import com.android.cleaner.utils.UpdateUtil;
import com.android.taflib.Gtaf;
import com.android.taflib.helpers.AppHelper;
import com.android.taflib.helpers.LocaleContextWrapper;
import com.android.uitasks.UiTaskLib;

/**
 * The application: holds the static context and the settings, loads the defaults on the first
 * run and keeps the PRO state applied.
 */
public class App extends Application {
   public static final boolean FORCE_PRO = false;
   public static final String VENDOR_EMAIL = "support@mail.example";
   private static Context sContext;

   @Override
   public void onCreate() {
      super.onCreate();
      // Set before anything else, since field initialisers and singletons read it.
      sContext = getApplicationContext();
      Gtaf.init(this);
      UiTaskLib.init(this);

      SettingsHelper settings = settings();
      int versionCode = AppHelper.getVersionCode(this);
      // On the first run only the defaults are loaded and no updates run. After that, UpdateUtil
      // runs only when the stored version code differs from the installed one, and the new code is
      // stored, so each version change is handled once.
      if (settings.getFirstTime()) {
         settings.loadDefaultPrefs();
      } else if (settings.getVersionCode() != versionCode) {
         UpdateUtil.runUpdates(settings.getVersionCode(), versionCode);
         settings.setVersionCode(versionCode);
      }
      // Applied on every process start, so a stored purchase or FORCE_PRO takes effect before any
      // screen opens.
      ProHelper.applyProState(isPro());
   }

   public static Context getContext() {
      return sContext;
   }

   /** The application context in the language chosen in the settings. */
   public static Context getLocalizedContext() {
      return LocaleContextWrapper.wrap(sContext, settings().getLanguage());
   }

   public static SettingsHelper settings() {
      return SettingsHelper.i();
   }

   public static BoostSettingsHelper getBoostSettings() {
      return BoostSettingsHelper.i();
   }

   public static CleanSettingsHelper getCleanSettings() {
      return CleanSettingsHelper.i();
   }

   public static DbHelper getDbHelper() {
      return DbHelper.i();
   }

   /** True once PRO has been bought. */
   public static boolean isPro() {
      // FORCE_PRO makes every build PRO whatever the stored purchase says.
      return FORCE_PRO || settings().getIsAppUpgraded();
   }
}
