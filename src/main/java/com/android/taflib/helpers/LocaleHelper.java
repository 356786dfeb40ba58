package com.android.taflib.helpers;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The device's language, whatever language the app itself shows.
 */
public class LocaleHelper {

    /** The system locale, the one the Settings app and other apps are shown in. */
    public static Locale getLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        return Resources.getSystem().getConfiguration().locale;
    }

    /** The two-letter code of the system language, for example "en". */
    public static String getLanguage() {
        return getLocale().getLanguage();
    }
}
