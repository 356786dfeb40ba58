package com.android.uitasks;

import android.content.Context;

/**
 * Holds the application context the library starts the Settings screens and reads its strings
 * with. init must run at app start.
 */
public class UiTaskLib {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
