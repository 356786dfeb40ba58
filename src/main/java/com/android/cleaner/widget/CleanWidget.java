/*
 * Binds a tap on a home-screen widget's clean view to a PendingIntent that starts AppService with
 * ACTION_CLEAN. onUpdate walks every widget id it is given, and updateAppWidget builds RemoteViews
 * from widget_clean, attaches the click intent and hands the views to AppWidgetManager. On API 26
 * and later the tap starts the service in the foreground; below that it uses a plain service
 * start. onEnabled and onDisabled are empty, and onReceive passes everything to the base class,
 * which calls onUpdate for update broadcasts.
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

public class CleanWidget extends AppWidgetProvider {

    public static long UPDATE_WIDGET_DELAY = 20000;

    /**
     * Each update sends a complete RemoteViews that replaces the old one, so the click intent is
     * attached again on every call.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_clean);

        Intent serviceIntent = new Intent(context, AppService.class);
        serviceIntent.putExtra(AppService.ARG_FROM_WIDGET, "");
        serviceIntent.setAction(AppService.ACTION_CLEAN);
        int requestCode = 11;

        PendingIntent servicePendingIntent = PendingIntent.getService(context, requestCode, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent;
        // On API 26 and later the foreground-service intent with request code 12 is used, because
        // background service starts may be refused there; older releases use the code-11 service
        // intent. Because the action differs from the boost widget's, the two widgets do not
        // overwrite each other's PendingIntent under FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, requestCode + 1,
                    serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = servicePendingIntent;
        }
		views.setOnClickPendingIntent(R.id.clean, pendingIntent);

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
