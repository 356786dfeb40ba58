package com.android.taflib.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Facts about the running app, and posting to the UI thread.
 */
public class AppHelper {

    /** The app's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
            // An empty PackageInfo makes getVersionCode answer 0 and getVersionName answer null.
            return new PackageInfo();
        }
    }

    /**
     * versionCode is deprecated from API 28; the int value is read anyway.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /** Runs the runnable on the main thread, later. */
    public static void postOnUi(Context context, Runnable runnable) {
        // Callable from any thread. It always queues, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
