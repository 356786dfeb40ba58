package com.android.taflib.helpers;

import android.content.Context;
import android.util.TypedValue;

/**
 * Resolves attributes of the context's theme.
 */
public class ThemeHelper {

    /** The resource id an attribute points to, 0 when the theme doesn't set it. */
    public static int getResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true))
            return 0;
        return value.resourceId;
    }

    /** The colour an attribute gives. */
    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0)
            return ResHelper.getResColor(context, value.resourceId);
        return value.data;
    }
}
