/*
 * Answers platform-version questions from Build.VERSION.SDK_INT so callers can branch on API
 * level. Only isFromMarshmallow looks beyond the release level.
 */
package com.android.cleaner.utils;

import android.os.Build;

import java.lang.reflect.Field;

public class ApiHelper {

    public static boolean appsWatcherNeedsAccessibility() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean appsWatcherMayNeedAccessibility() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    /**
     * The threshold is KITKAT_WATCH (API 20), one level below Lollipop, so API 20 devices also
     * return true.
     */
    public static boolean isFromLollipop() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean isFromMarshmallow() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        // Marshmallow developer preview.
        return isMPreview();
    }

    /**
     * Reads Build.VERSION.PREVIEW_SDK_INT by reflection, only when SDK_INT is at least
     * LOLLIPOP_MR1. A positive value counts as a preview build; a missing or inaccessible field
     * yields false.
     */
    private static boolean isMPreview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                final Field previewSdkField = Build.VERSION.class.getField("PREVIEW_SDK_INT");
                final int previewSdk = previewSdkField.getInt(null);
                return previewSdk > 0;
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        return false;
    }

}
