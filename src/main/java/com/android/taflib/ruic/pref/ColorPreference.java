/*
 * Shows a preference row with a color swatch. The color is stored as a persisted int and painted
 * as the background of the color_icon view each time the row is bound. setColor persists the new
 * value and calls notifyChanged, so the list rebinds the row and the swatch shows the new color.
 */
package com.android.taflib.ruic.pref;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.taflib.R;

public class ColorPreference extends Preference {

    public static String TAG = "ColorPreference";
    /**
     * Opaque black in ARGB, returned by getColor until a color has been persisted or when the
     * preference is not persistent.
     */
    private static int DEFAULT_COLOR = 0xff000000;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ColorPreference(Context context) {
        super(context);
        init();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Use the color preference layout.
     */
    private void init() {
        this.setLayoutResource(R.layout.ruic_preference_color);
    }

    public int getColor() {
        return getPersistedInt(DEFAULT_COLOR);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView imageView = view.findViewById(R.id.color_icon);
        imageView.setBackgroundColor(getColor());
    }

    public void setColor(int color) {
        persistInt(color);
        notifyChanged();
    }
}
