/*
 * Reads and writes the app's settings in the preference file "prefs" through the typed get and put
 * methods of BasePrefsHelperMultiProcess. The constructor registers a type for each key, and i()
 * hands out one shared instance built on the application context. Most flags are plain booleans
 * with per-getter defaults. The first-time state is an int signature, and action and
 * essential-process flags are stored per id or name under a base key. loadDefaultPrefs writes a
 * starting set of values and also resets the boost and clean settings.
 */
package com.android.cleaner.prefs;

import android.content.Context;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.cleaner.boost.BoostSettingsHelper;
import com.android.cleaner.clean.CleanSettingsHelper;
import com.android.taflib.helpers.AppHelper;
import com.android.taflib.helpers.BasePrefsHelperMultiProcess;
import com.android.taflib.helpers.LocaleHelper;
import com.android.taflib.helpers.LogHelper;

import java.util.Arrays;

public class SettingsHelper extends BasePrefsHelperMultiProcess {
   // keys
   public static String TAG = "SettingsHelper";
   public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
   public static String KEY_PREF_LANGUAGE = "prefLanguage";
   public static String KEY_PREF_THEME = "prefTheme";

   public static String KEY_PREF_CLOSE_SYSTEM_APPS = "prefCloseSystemApps";
   public static String KEY_PREF_CLOSE_USER_APPS = "prefCloseUserApps";
   public static String KEY_PREF_BACKUP = "prefBackup";
   public static String KEY_PREF_RESTORE = "prefRestore";
   public static String KEY_PREF_ACTIVATE_SERVER	= "prefActivateServer";
   public static String KEY_PREF_CLOSE_ALL = "prefCloseAll";
   public static String KEY_PREF_DB_INITIALIZED   = "prefDbInitialized";
   public static String KEY_PREF_SHOW_NOTIFICATION  = "prefShowNotification";
   public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
   public static String KEY_PREF_IS_ESSENTIAL_PROCESS = "prefIsEssentialProcess";
   public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
   public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
   public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
   public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
   public static String SHARED_PREFERENCES_NAME = "prefs";
   /**
    * Created lazily by i() and kept for the life of the process.
    */
   private static SettingsHelper sInstance = null;
   /**
    * Marker stored under KEY_PREF_FIRST_TIME once setup is done; any other stored int, including
    * the default 0, means first time.
    */
   int NOT_FIRST_TIME_SIGNATURE = 777;

   /**
    * Registers the value type of each key with the base class.
    */
   public SettingsHelper(Context context) {
      super(context);
      setPrefType(KEY_PREF_FIRST_TIME, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_APP_UPGRADED, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_UI_FIRST_TIME, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_VERSION_CODE, TYPE_INT);
      setPrefType(KEY_PREF_ACTION_CONSUMED, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_LANGUAGE, TYPE_STRING);
      setPrefType(KEY_PREF_THEME, TYPE_STRING);
      setPrefType(KEY_PREF_FIRST_TIME_START_SERVER, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_CLOSE_SYSTEM_APPS, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_CLOSE_USER_APPS, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_ACTIVATE_SERVER, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_CLOSE_ALL, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_DB_INITIALIZED, TYPE_BOOLEAN);
      setPrefType(KEY_PREF_SHOW_NOTIFICATION, TYPE_BOOLEAN);

   }

   public static SettingsHelper i() {
      // Locking on the class stops two threads from building separate instances on first use.
      synchronized (SettingsHelper.class) {
         if (sInstance == null)
            sInstance = new SettingsHelper(App.getContext());
         return sInstance;
      }
   }

	public boolean findProcess(String procName) {
		return contains(KEY_PREF_IS_ESSENTIAL_PROCESS, procName);
	}

	/**
	 * The id, turned into a string, is passed with the base key, so each widget has its own flag;
	 * unset ones read false.
	 */
	public boolean getActionConsumed(int widgetId) {
		return getBoolean("" + widgetId, KEY_PREF_ACTION_CONSUMED, false);
	}

	public boolean getDbInitialized() {
		return getBoolean(KEY_PREF_DB_INITIALIZED, false);
	}

   /**
    * Falls back to English when the device language is not one of the app's listed languages; for
    * example, a device language missing from prefLanguageValues gives "en".
    */
   public String getDefaultLanguage() {
      String lang = LocaleHelper.getLanguage();
      String[] locales = mContext.getResources().getStringArray(R.array.prefLanguageValues);
      if (!Arrays.asList(locales).contains(lang))
         lang = "en";
      return lang;
   }

   public boolean getFirstTime() {
      int signature = getInt(KEY_PREF_FIRST_TIME, 0);
      // Example: after setFirstTime(false), the stored 777 makes this false; a fresh install
      // stores nothing, reads 0 and returns true.
      return signature != NOT_FIRST_TIME_SIGNATURE;
   }

	public boolean getFirstTimeStart() {
		return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);
	}

   /**
    * The stored purchase flag; false until PRO is bought.
    */
   public boolean getIsAppUpgraded() {
      return getBoolean(KEY_PREF_APP_UPGRADED, false);
   }

   public String getLanguage() {
      // Unlike getDefaultLanguage, this method does not check its fallback device language against
      // the app's list.
      return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
   }

	public boolean getServerActivated() {
		return  getBoolean(KEY_PREF_ACTIVATE_SERVER, false);
	}

	/**
	 * Must name the same file SettingsFragment opens, so both see the same values.
	 */
	@Override
	protected String getSharedPreferencesName() {
		return SHARED_PREFERENCES_NAME;
	}

   public boolean getShowNotification() {
      return getBoolean(KEY_PREF_SHOW_NOTIFICATION, false);
   }

   public String getTheme() {
      return getString(KEY_PREF_THEME, ThemeValues.LIGHT);
   }

	public boolean getUiFirstTime() {
		return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
	}

   public int getVersionCode() {
      return getInt(KEY_PREF_VERSION_CODE, 0);
   }

	public boolean isEssentialProcess(final String key) { return getBoolean(KEY_PREF_IS_ESSENTIAL_PROCESS, key,  false); }

	/**
	 * Marks setup done and stores the current version code, a supported language and the light
	 * theme. It also turns off the server, the database flag and the notification. The upgrade
	 * flag, the UI first-time flag and the per-id flags are left as they are.
	 */
	public void loadDefaultPrefs() {
      LogHelper.log(TAG, "loadDefaultPrefs");
      setFirstTime(false);
      setVersionCode(AppHelper.getVersionCode(mContext));
      setLanguage(getDefaultLanguage());
      setTheme(ThemeValues.LIGHT);
		setServerActivated(false);
		setDbInitialized(false);
      setShowNotification(false);
      BoostSettingsHelper.i().loadDefaultPrefs();
      CleanSettingsHelper.i().loadDefaultPrefs();
	}

	public void setActionConsumed(int actionId, boolean value) {
		// Uses the same id-plus-base-key scheme as getActionConsumed, so the same number must be
		// passed to both.
		put("" + actionId, KEY_PREF_ACTION_CONSUMED, value);
	}

	public void setDbInitialized(boolean state) {
		put(KEY_PREF_DB_INITIALIZED, state);
	}

   /**
    * Stored per process name under the base key, the same scheme isEssentialProcess reads.
    */
   public void setEssentialProcess(final String key, boolean value) { put(KEY_PREF_IS_ESSENTIAL_PROCESS, key, value); }

	public void setFirstTime(boolean startup) {
      // true stores 0 and false stores the 777 marker, so getFirstTime reads back the flag given
      // here.
      int signature = startup ? 0 : NOT_FIRST_TIME_SIGNATURE;
      put(KEY_PREF_FIRST_TIME, signature);
   }

   public void setFirstTimeStart(boolean firstTime) {
      put(KEY_PREF_FIRST_TIME_START_SERVER, firstTime);
   }

   public void setIsAppUpgraded(boolean appUpgraded) {
      put(KEY_PREF_APP_UPGRADED, appUpgraded);
   }

   public void setLanguage(String lang) {
      put(KEY_PREF_LANGUAGE, lang);
   }

	public void setServerActivated(boolean state) {
	   put(KEY_PREF_ACTIVATE_SERVER, state);
   }

	public void setShowNotification(boolean flag) {
		put(KEY_PREF_SHOW_NOTIFICATION, flag);
	}

   public void setTheme(String theme) {
      put(KEY_PREF_THEME, theme);
   }

	public void setUiFirstTime(boolean state) {
		put(KEY_PREF_UI_FIRST_TIME, state);
	}

   public void setVersionCode(int code) { put(KEY_PREF_VERSION_CODE, code); }
}
