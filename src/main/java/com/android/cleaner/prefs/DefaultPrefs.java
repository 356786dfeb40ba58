/*
 * Default values for the app's preferences; theme and cursor direction take their values from the
 * value interfaces.
 */
package com.android.cleaner.prefs;

public interface DefaultPrefs {
   static boolean AUTOSTART_SERVER_ONBOOT = false;
   static String  CURSOR_DIRECTION  = CursorDirectionValues.RIGHT_LEFT;
   static boolean DISABLE_BY_AUDIO  = false;
   static boolean GLOBAL_ACTIVATION = false;
   static boolean PERSISTENT_NOTIFICATION  = true;
   static String THEME = ThemeValues.LIGHT;}
