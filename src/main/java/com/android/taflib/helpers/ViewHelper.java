package com.android.taflib.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * View helpers: backgrounds, positions, sizes and clean-up.
 */
public class ViewHelper {

    public static void setBackground(Context context, View view, int drawableRes) {
        setBackground(view, ResHelper.getResDrawable(context, drawableRes));
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Null-safe. */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /** Lays the view out right to left when the context's language is written that way. */
    public static void fixViewGroupRtl(Context context, View view) {
        if (view != null)
            view.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(
                    context.getResources().getConfiguration().locale));
    }

    public static Point getLocationInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    public static Rect getBoundsOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Grows or shrinks the view by the deltas, keeping each side at least minSize. */
    public static void updateViewSize(View view, int deltaWidth, int deltaHeight, int minSize) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = Math.max(minSize, view.getWidth() + deltaWidth);
        params.height = Math.max(minSize, view.getHeight() + deltaHeight);
        view.setLayoutParams(params);
    }

    /** Drops the drawables of the view and its children, so their bitmaps can be freed. Null-safe. */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
    }
}
