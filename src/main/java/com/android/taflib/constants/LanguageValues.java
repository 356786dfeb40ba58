/*
 * Two-letter language codes for five languages, as string constants.
 */
package com.android.taflib.constants;

public interface LanguageValues {
    String ARABIC = "ar";
    String ENGLISH = "en";
    String FRENCH = "fr";
    String GERMAN = "de";
    String SPANISH = "es";
}
