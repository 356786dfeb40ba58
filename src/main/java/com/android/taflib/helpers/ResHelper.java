package com.android.taflib.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads resources by id.
 */
public class ResHelper {

    public static String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getResString(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }

    public static int getResColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static float getResDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static Drawable getResDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
