package com.android.taflib.helpers;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.android.taflib.types.Size;

/**
 * Screen sizes, density and orientation.
 */
public class DisplayHelper {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5, which gives 28
        // px.
        return Math.round(dp * getDensity(context));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** The size apps can use, without the system bars. */
    public static Size getScreenSize(Context context) {
        Point p = new Point();
        // Excludes the system bars, unlike getRealMetrics below.
        getDisplay(context).getSize(p);
        return new Size(p.x, p.y);
    }

    /** The real size of the whole screen. */
    public static Size getScreenRawSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /** The raw size in the screen's natural orientation. */
    public static Size getScreenNativeSize(Context context) {
        Size size = getScreenRawSize(context);
        int rotation = getDisplay(context).getRotation();
        // At 90 or 270 the sides are swapped back. For example, 2400x1080 at ROTATION_90 gives
        // 1080x2400.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            return new Size(size.height, size.width);
        return size;
    }

    /** The ActivityInfo.SCREEN_ORIENTATION_* value of the current rotation. */
    public static int getScreenOrientation(Context context) {
        Size natural = getScreenNativeSize(context);
        // A square screen counts as portrait.
        boolean naturalPortrait = natural.height >= natural.width;
        // A natural-landscape screen maps each rotation one step further than a natural-portrait
        // screen does.
        switch (getDisplay(context).getRotation()) {
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Covers ROTATION_0, the natural orientation itself.
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }
}
