/*
 * The androidx version of the color preference: a row whose color_icon view is filled with a
 * persisted int color. onBindViewHolder paints the swatch on every bind. setColor stores the value
 * and calls notifyChanged, which triggers that rebind so the row shows the change.
 */
package com.android.taflib.ruic.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.taflib.R;

public class ColorPreferenceCompat extends Preference {

    public static String TAG = "ColorPreferenceCompat";
    /**
     * Opaque black in ARGB, the fallback getColor returns when no color has been persisted yet.
     */
    private static int DEFAULT_COLOR = 0xff000000;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ColorPreferenceCompat(Context context) {
        super(context);
        init();
    }

    public ColorPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The cast requires the color_icon view in ruic_preference_color to be an ImageView, or
        // binding throws ClassCastException.
        ImageView imageView = (ImageView)holder.findViewById(R.id.color_icon);
        imageView.setBackgroundColor(getColor());
    }

    public void setColor(int color) {
        persistInt(color);
        notifyChanged();
    }
}
