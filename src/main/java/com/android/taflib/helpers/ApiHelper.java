/*
 * Answers API-level questions from Build.VERSION.SDK_INT, so callers can branch on platform
 * behaviour without repeating version checks.
 */
package com.android.taflib.helpers;

import android.os.Build;

import java.lang.reflect.Field;

public class ApiHelper {
    /**
     * True on API 23 only, while appsWatcherNeedsAccessibility covers API 22 and later.
     */
    public static boolean appsWatcherMayNeedAccessibility() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    public static boolean appsWatcherNeedsAccessibility() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isFrom24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isFromKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; // = apiLevel>=19
    }

    public static boolean isFromLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH; // = apiLevel>=20
    }

    /**
     * Also true on a pre-23 preview build that reports PREVIEW_SDK_INT above 0.
     */
    public static boolean isFromMarshmallow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return isMPreview();
        }
    }

    /**
     * Called only when SDK_INT is below 23, and the check below limits the lookup to API 22.
     * PREVIEW_SDK_INT is read by reflection; if the field is missing or unreadable, the result is
     * false.
     */
    private static boolean isMPreview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Field previewSdkInt = Build.VERSION.class.getField("PREVIEW_SDK_INT");
                return previewSdkInt.getInt(null) > 0;
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException ignored) {
            }
        }
        return false;
    }
}
