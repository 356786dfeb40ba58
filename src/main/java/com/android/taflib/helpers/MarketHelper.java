package com.android.taflib.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store app, or on the web when no store app is installed.
 */
public class MarketHelper {

    public static void showProductPage(Context context) {
        String id = context.getPackageName();
        try {
            IntentHelper.start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            IntentHelper.start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
