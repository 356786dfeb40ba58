/*
 * Stored values of the theme preference; light is the default.
 */
package com.android.cleaner.prefs;

public interface ThemeValues {
   static String LIGHT = "light";
   static String DARK = "dark";
}
