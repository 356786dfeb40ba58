/*
 * Keeps process-wide library state in static fields: a weak reference to the application context,
 * plus the debug and beta flags. init must run before getContext, because sContextPtr stays null
 * until init receives a non-null context. The screen-size getters forward to DisplayHelper and
 * return one side of the Size it gives back. The manager getters return the OrientationManager and
 * RunningAppsManager singletons. isDebug is true when forced debug, a debuggable build or beta is
 * set.
 */
package com.android.taflib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.managers.OrientationManager;
import com.android.taflib.managers.RunningAppsManager;
import com.android.taflib.types.Size;

import java.lang.ref.WeakReference;

public class Gtaf {
    /**
     * Stores the application context rather than the caller's, so an Activity is not kept alive
     * through it; get() may still return null.
     */
    private static WeakReference<Context> sContextPtr;
    private static boolean sForceDebug;
    private static String TAG = "Gtaf";
    private static boolean sIsDebug;

    private static boolean sIsBeta;

    /**
     * Turns on debug mode through isDebug, whatever the build flags say.
     */
    public static void forceDebug(boolean forceDebug) {
        sForceDebug = forceDebug;
    }

    public static Context getContext() {
        return sContextPtr.get();
    }

    public static OrientationManager getOrientationManager() {
        return OrientationManager.i();
    }

    public static RunningAppsManager getRunningAppsManager() {
        return RunningAppsManager.getInstance();
    }

    /**
     * Returns the shorter side of the raw screen size whatever the orientation; for example, a
     * 1080 by 2340 screen gives 1080.
     */
    public static int getScreenDiameter(Context context) {
        Size screenSize = DisplayHelper.getScreenRawSize(context);
        return Math.min(screenSize.width, screenSize.height);
    }

    public static int getScreenHeight(Context context) {
        return DisplayHelper.getScreenSize(context).height;
    }

    public static int getScreenNativeHeight(Context context) {
        return DisplayHelper.getScreenNativeSize(context).height;
    }

    public static int getScreenNativeWidth(Context context) {
        return DisplayHelper.getScreenNativeSize(context).width;
    }

    public static int getScreenRawHeight(Context context) {
        return DisplayHelper.getScreenRawSize(context).height;
    }

    public static int getScreenRawWidth(Context context) {
        return DisplayHelper.getScreenRawSize(context).width;
    }

    public static int getScreenWidth(Context context) {
        return DisplayHelper.getScreenSize(context).width;
    }

    public static void init(Context context) {
        // A null context leaves the earlier context and flags unchanged.
        if (context != null) {
            sContextPtr = new WeakReference<>(context.getApplicationContext());
            // Debuggable builds count as debug.
            sIsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static boolean isBeta() {
        // isDebug is already true whenever sIsBeta is set, so this returns exactly sIsBeta.
        return isDebug() && sIsBeta;
    }

    public static boolean isDebug() {
        return sForceDebug || sIsDebug || sIsBeta;
    }

    public static void setBeta(boolean isBeta) {
        sIsBeta = isBeta;
    }
}
