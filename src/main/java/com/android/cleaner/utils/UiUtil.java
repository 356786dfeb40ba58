/*
 * Turns the user's theme setting from App.settings() into activity styles, themed contexts and
 * tinted drawables, and closes system dialogs. Theme choice compares the setting with
 * ThemeValues.DARK and LIGHT; any other value leaves the default. Most tint colors come from theme
 * attributes through ThemeHelper, so the activity's current theme decides the icon color.
 */
package com.android.cleaner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.cleaner.prefs.ThemeValues;
import com.android.taflib.helpers.ThemeHelper;

public class UiUtil {

    /**
     * Call before the activity inflates its views, since setTheme affects only later inflation; an
     * unrecognized setting keeps the manifest theme.
     */
    public static void applyTheme(Activity a) {
        String theme = App.settings().getTheme();
        if (theme.equals(ThemeValues.DARK)) {
            a.setTheme(R.style.AppTheme_Dark);
        } else if (theme.equals(ThemeValues.LIGHT)) {
            a.setTheme(R.style.AppTheme_Light);
        }
    }

    public static void applySettingsTheme(Activity a) {
        String theme = App.settings().getTheme();
        if (theme.equals(ThemeValues.DARK)) {
            a.setTheme(R.style.AppTheme_Dark_Settings);
        } else if (theme.equals(ThemeValues.LIGHT)) {
            a.setTheme(R.style.AppTheme_Light_Settings);
        }
    }

    /**
     * Returns -1 for both dark and unrecognized settings; only light yields a style id.
     */
    public static int getActivityTheme() {
        String theme = App.settings().getTheme();
        if (theme.equals(ThemeValues.DARK)) {
            return -1;
        } else if (theme.equals(ThemeValues.LIGHT)) {
            return R.style.AppTheme_Light;
        }
        return -1;
    }

    /**
     * Wraps the context with the light style when light is chosen; otherwise theme id 0 is passed
     * to the wrapper.
     */
    public static ContextThemeWrapper getAppThemedContext(Context c) {
        int theme = 0;
        String appTheme = App.settings().getTheme();
        if (appTheme.equals(ThemeValues.LIGHT)) {
            theme = R.style.AppTheme_Light;
        }
        return new ContextThemeWrapper(c, theme);
    }

    /**
     * Resolves the customDialog attribute against the app-themed context, so the dialog style
     * follows the setting rather than the caller's theme.
     */
    public static int getDialogTheme(Context c) {
        ContextThemeWrapper context = UiUtil.getAppThemedContext(c);
        return ThemeHelper.getResourceId(context, R.attr.customDialog);
    }


    /**
     * Returns -1 for both dark and unrecognized settings; only light yields the settings style id.
     */
    public static int getSettingsTheme() {
        String theme = App.settings().getTheme();
        if (theme.equals(ThemeValues.DARK)) {
            return -1;
        } else if (theme.equals(ThemeValues.LIGHT)) {
            return R.style.AppTheme_Light_Settings;
        }
        return -1;
    }

    public static Drawable tintIcon(final Activity a, int iconRes) {
        return tintIcon(a, ContextCompat.getDrawable(a, iconRes));
    }

    /**
     * Mutates the wrapped drawable before tinting so the color does not spread to other drawables
     * sharing its constant state; the other tint helpers tint without mutate.
     */
    public static Drawable tintIcon(final Activity a, int iconRes, int colorInt) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(a, iconRes));
        DrawableCompat.setTint(drawable.mutate(), colorInt);
        return drawable;
    }

    public static Drawable tintSettingIcon(final Activity a, int iconRes) {
        return tintSettingIcon(a, ContextCompat.getDrawable(a, iconRes));
    }

    /**
     * Tint comes from the settingIconTint attribute of the activity's theme.
     */
    public static Drawable tintSettingIcon(final Activity a, Drawable icon) {
        int tint = ThemeHelper.getColor(a, R.attr.settingIconTint);
        Drawable drawable = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(drawable, tint);
        return drawable;
    }

    /**
     * Resolves the disabledBtnIconBackground color and applies it through the mutating overload.
     */
    public static Drawable tintDisabledIcon(final Activity a, int iconRes) {
        int tint = ThemeHelper.getColor(a, R.attr.disabledBtnIconBackground);
        return tintIcon(a, iconRes, tint);
    }

    /**
     * Tint comes from the myIcontint attribute of the activity's theme.
     */
    public static Drawable tintIcon(final Activity a, Drawable icon) {
        int tint = ThemeHelper.getColor(a, R.attr.myIcontint);
        Drawable drawable = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(drawable, tint);
        return drawable;
    }

    /**
     * Applies a caller-given color without resolving any attribute.
     */
    public static Drawable tintIcon(Drawable d, int tint) {
        Drawable drawable = DrawableCompat.wrap(d);
        DrawableCompat.setTint(drawable, tint);
        return drawable;
    }

    /**
     * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to dismiss the notification shade and other system
     * dialogs.
     */
    public static void closeNotificationBar(Context context) {
        Intent iClose = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(iClose);
    }

    /**
     * Maps alpha 0–1 onto 0–255, e.g. 0.5 gives 127 after truncation; changes and returns the same
     * drawable.
     */
    public static Drawable setAlpha(Drawable d, float alpha) {
        d.setAlpha((int) (alpha * 255f));
        return d;
    }

}
