package com.android.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Facts about installed packages: labels, icons, launchers.
 */
public class PackageHelper {

    public static String getAppLabel(Context context) {
        return getAppLabel(context, context.getPackageName());
    }

    /** Never null: the package name stands in when the package has no label or is missing. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            CharSequence label = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
            if (label != null)
                return label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
        }
        return packageName;
    }

    /** The package's icon, or the system's default app icon when it is missing. */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public static long getAppFirstInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** The package of the default home app, or "" when none is set. */
    public static String getActiveLauncher(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null)
            return "";
        return info.activityInfo.packageName;
    }

    /** Every package that has a home screen. */
    public static Collection<String> getLauncherApps(Context context) {
        Collection<String> launchers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(homeIntent(), 0))
            launchers.add(info.activityInfo.packageName);
        return launchers;
    }

    public static boolean isLauncher(Context context, String packageName) {
        return getLauncherApps(context).contains(packageName);
    }

    public static boolean isLaunchable(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
}
