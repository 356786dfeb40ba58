/*
 * Binds a tap on a home-screen widget's boost view to a PendingIntent that starts AppService with
 * ACTION_BOOST. onUpdate calls updateAppWidget for every widget id the system passes in. Each call
 * inflates widget_boost into RemoteViews, attaches the click intent and pushes the views through
 * AppWidgetManager. On API 26 and later the tap starts the service as a foreground service;
 * earlier releases start it as a plain service. onEnabled and onDisabled do nothing, and onReceive
 * leaves dispatch to the base class, which routes update broadcasts to onUpdate.
 */
package com.android.cleaner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.android.cleaner.R;
import com.android.cleaner.logic.AppService;

public class BoostWidget extends AppWidgetProvider {

    public static long UPDATE_WIDGET_DELAY = 20000;

    /**
     * Rebuilds the full view for one widget id on each call, because the RemoteViews sent to
     * updateAppWidget replace the widget's previous views. The click binding must therefore be set
     * again on every update.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_boost);

        Intent serviceIntent = new Intent(context, AppService.class);
        serviceIntent.putExtra(AppService.ARG_FROM_WIDGET, "");
        serviceIntent.setAction(AppService.ACTION_BOOST);
        int requestCode = 11;

        PendingIntent servicePendingIntent = PendingIntent.getService(context, requestCode, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent;
        // From API 26, starting a background service through a plain startService can be refused,
        // so the tap uses getForegroundService with request code 12 (11 + 1), and the platform
        // then expects AppService to call startForeground soon. Earlier releases reuse the
        // getService intent with code 11. PendingIntents whose intents differ in action are
        // matched as distinct, so the clean widget can share these codes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, requestCode + 1,
                    serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = servicePendingIntent;
        }
		views.setOnClickPendingIntent(R.id.boost, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
