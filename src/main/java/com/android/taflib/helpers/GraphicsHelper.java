package com.android.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Bitmap and drawable helpers.
 */
public class GraphicsHelper {
    public static final int SHAPE_RECT = GradientDrawable.RECTANGLE;
    public static final int SHAPE_OVAL = GradientDrawable.OVAL;

    /** Renders the drawable at its intrinsic size (1x1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        return drawableToBitmap(drawable, Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), 0);
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height, int inset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(inset, inset, width - inset, height - inset);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** The drawable at its intrinsic size, with a glow of glowSize around it. */
    public static Bitmap addGlow(Drawable drawable, int glowColor, int glowSize) {
        return addGlow(drawable, glowColor, glowSize, drawable.getIntrinsicWidth() + 2 * glowSize,
                drawable.getIntrinsicHeight() + 2 * glowSize);
    }

    /** A width x height bitmap: the drawable inset by glowSize, with a glow of glowSize around it. */
    public static Bitmap addGlow(Drawable drawable, int glowColor, int glowSize, int width, int height) {
        Bitmap source = drawableToBitmap(drawable, width, height, glowSize);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (glowSize > 0) {
            Paint glow = new Paint();
            glow.setColor(glowColor);
            glow.setMaskFilter(new BlurMaskFilter(glowSize, BlurMaskFilter.Blur.OUTER));
            canvas.drawBitmap(source.extractAlpha(), 0, 0, glow);
        }
        canvas.drawBitmap(source, 0, 0, null);
        source.recycle();
        return result;
    }

    /** A radial gradient of the given shape, from its centre outwards. */
    public static Drawable createRGradient(int shape, int[] colors, float[] positions) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawable.setColors(colors, positions);
        return drawable;
    }
}
