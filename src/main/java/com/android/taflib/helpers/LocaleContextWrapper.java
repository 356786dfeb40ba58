package com.android.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * A context whose resources are in a given language, for attachBaseContext or for reading
 * another package's strings in that language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static LocaleContextWrapper wrap(Context context, String language) {
        return wrap(context, new Locale(language));
    }

    public static LocaleContextWrapper wrap(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            context = context.createConfigurationContext(config);
        else
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return new LocaleContextWrapper(context);
    }
}
