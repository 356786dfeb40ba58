package com.android.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Starts common system screens.
 */
public class IntentHelper {

    /** Opens a web page; an address without a scheme is taken as http. */
    public static void openURL(Context context, String url) {
        if (!url.contains("://"))
            url = "http://" + url;
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the system App info screen of the package. */
    public static void showAppInfoPage(Context context, String packageName) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName)));
    }

    public static void openAccessibilitySettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
