/*
 * Gates optional features on API level, installed package, pro status and accessibility-service
 * state, taking the context from App so callers pass none.
 */
package com.android.cleaner.utils;

import android.os.Build;

import com.android.cleaner.App;
import com.android.cleaner.logic.AppAccessibilityService130;
import com.android.cleaner.permission.PermissionManager;
import com.android.taflib.helpers.AccessibilityHelper;
import com.android.taflib.helpers.LogHelper;

public class FeatureUtil {

    /**
     * Below API 26 cache is always readable; from API 26 on it also needs usage-stats permission.
     */
    public static boolean canReadCache() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && PermissionManager.hasUsageStatsPermissionGranted();
    }

    public static boolean hasAds() {
        // Ads apply only when the running package name equals the one assembled from this char
        // array and the user is not pro.
        if (!new String(new char[]{'c',
                'o', 'm', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '.', 'n', 'e', 'w', 'c', 'l', 'e', 'a',
                'n', 'e', 'r'}).equals(App.getContext().getPackageName())) {
            return false;
        }
        return !App.isPro();
    }

    /**
     * Any exception from the helper is logged and reported as disabled.
     */
    public static boolean isAccessibilityServiceEnabled() {
        boolean isServiceEnabled = false;
        try {
            isServiceEnabled = AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext(), AppAccessibilityService130.class);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return isServiceEnabled;
    }
}
