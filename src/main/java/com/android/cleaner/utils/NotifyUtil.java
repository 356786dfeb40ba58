/*
 * Decides notification styling by rendering the platform status-bar item background into a bitmap
 * and measuring its average lightness. useDarkThemeNotification wraps that measurement and keeps
 * an API-level default if it throws.
 */
package com.android.cleaner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.android.taflib.helpers.LogHelper;

public class NotifyUtil {

    public static String TAG = NotifyUtil.class.getSimpleName();

    public static int getStatusBarBackgroundLightValue(Context context) {
        // Create bitmap image from status bar
        Drawable statusBarBackground = context.getResources().getDrawable(android.R.drawable.status_bar_item_background);

        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // rejecting the size and the later average from dividing by zero.
        int h = Math.max(1, statusBarBackground.getIntrinsicHeight());
        int w = Math.max(1, statusBarBackground.getIntrinsicWidth());

        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        statusBarBackground.setBounds(0, 0, w, h);
        statusBarBackground.draw(c);
        long value = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int pixel = b.getPixel(x, y);
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;
                // Per-pixel lightness is (max+min)/2, e.g. RGB (200,100,50) gives (200+50)/2 =
                // 125; the integer halving rounds down before summing.
                int delta = Math.max(Math.max(red, green), blue) + Math.min(Math.min(red, green), blue);
                value += delta / 2;
            }
        }
        b.recycle();

        // Divides the summed lightness by the pixel count, e.g. a 2×2 bitmap summing 400 gives
        // 100; the clamp keeps the result within 0–255.
        return (int) Math.min(255, Math.max(value / (b.getWidth() * b.getHeight()), 0));
    }

    public static boolean useDarkThemeNotification(Context context) {
        // Default of true below Lollipop survives only if measuring throws; otherwise the result
        // is true when lightness exceeds 125.
        boolean darkTheme = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        try {
            darkTheme = getStatusBarBackgroundLightValue(context) > 125;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return darkTheme;
    }
}
