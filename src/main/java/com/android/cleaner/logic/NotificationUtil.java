/*
 * Builds the app's persistent status-bar notification and posts or cancels it through
 * NotificationManager. Both public build methods go through one private builder. On Android 8+
 * that builder first registers a minimum-importance channel. It then sets a tap action that
 * reopens MainActivity and, when asked, adds exit, clean and boost buttons that send action
 * intents to a service. The single-argument cancel uses an id fixed once per process when the
 * class loads; the other post and cancel calls take their id from the caller.
 */
package com.android.cleaner.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.cleaner.utils.NotifyUtil;
import com.android.taflib.helpers.LogHelper;

public class NotificationUtil {

    /**
     * Computed once when the class is loaded, as the current time in milliseconds modulo 10000, so
     * it lies in 0..9999; e.g. a clock ending in 123456 gives 3456. It stays fixed for the life of
     * the process but can differ after a restart.
     */
    public static final int NOTIFICATION_ID = (int) ((System.currentTimeMillis() % 10000));
    /**
     * Request code for the content PendingIntent is this plus 2, i.e. 1002; a distinct request
     * code keeps it from matching other PendingIntents built for the same activity intent.
     */
    static int REQUEST_CODE_BASE = 1000;
    public static String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Shared by createChannel and the builder; on Android 8+ a notification posted to a channel id
     * that was never created is not shown, which is why the builder creates the channel first.
     */
    private static final String CHANNEL_ID = "my_channel_01";

    /**
     * Assembles the builder that both public build methods use; if any step throws, the exception
     * is logged and null is returned.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context, boolean createWithActions) {

        try {
            // notification channel creation (only for android 8 and above)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(context);
            }

            // intent for the notification click
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP makes a tap reuse an existing MainActivity and hand it the
            // intent, instead of stacking a new copy on the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 1002 and replaces its
            // extras each time the builder runs.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_BASE + 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // notification builder
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

            // PRIORITY_MIN matches the channel's IMPORTANCE_MIN; below Android 8 the priority
            // alone decides how prominent the notification is.
            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getResources().getString(R.string.app_name));

            //Set notification color to match your app color template
            mBuilder.setColor(ContextCompat.getColor(context, R.color.lightTheme_accent));

            // Auto-cancel is off, so the notification stays in place after the user taps it.
            mBuilder.setAutoCancel(false);

            // Only buildNotification asks for the buttons; buildEmptyNotification yields the same
            // notification without any actions.
            if (createWithActions)
                setupListeners(context, mBuilder, AppService.class);

            return mBuilder;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return null;

    }

    public static Notification buildEmptyNotification(Context context) {
        return createNotificationBuilder(context, false).build();
    }

    public static Notification buildNotification(Context context) {
        return createNotificationBuilder(context, true).build();
    }

    /**
     * Posting with an id that is already showing replaces that notification in place, so callers
     * reuse the id to update it rather than add a second one.
     */
    public static void updateNotification(Context context, int notifyId, Notification notification) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyId, notification);
    }

    /**
     * Removes only the notification posted under NOTIFICATION_ID; anything posted under another id
     * needs the two-argument overload or cancelAll.
     */
    public static void cancelNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    public static void cancelAll(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Creating a channel whose id already exists does not reset its importance or the user's
     * changes, so calling this on every build is allowed; the importance, badge, light and
     * vibration settings apply only when the channel is first created.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private static void createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String name = context.getResources().getString(R.string.app_name);

        // Create the channel for the notification
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_MIN);

        // Set the Notification Channel for the Notification Manager.
        mChannel.setShowBadge(false);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * The starting value (true below Android 5, false otherwise) survives only if NotifyUtil
     * throws. Otherwise the result is whether the status-bar background lightness exceeds 125,
     * e.g. 200 gives true and 100 gives false.
     */
    private static boolean useDarkThemeNotification(Context context) {
        boolean res = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        try {
            res = (NotifyUtil.getStatusBarBackgroundLightValue(context) > 125);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return res;
    }

    /**
     * Adds three buttons in the order exit, clean, boost, each backed by a PendingIntent to a
     * service; the exit intent targets cls, the other two AppService directly.
     */
    @SuppressWarnings("deprecation")
    private static void setupListeners(Context context, NotificationCompat.Builder mBuilder,
                                       @SuppressWarnings("rawtypes") Class cls) {

        useDarkThemeNotification(context);

        // Intent that wil start the service
        Intent intent = new Intent(context, cls);
        // create a Service pending intent (or foreground service intent if O onward)
        intent.setAction(AppService.ACTION_DEACTIVATE);
        // All three PendingIntents use request code 0, but their actions differ and the action is
        // part of intent matching, so FLAG_CANCEL_CURRENT on one does not cancel the others;
        // extras take no part in that matching.
        PendingIntent exitPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From Android 8 the plain service PendingIntent is replaced by a foreground-service one,
        // since a background service start is refused there; a service started this way must call
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            exitPendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Intent that wil start the service
        Intent intent2 = new Intent(context, AppService.class);
        // The extra's value is empty; only its presence under ARG_FROM_NOTIFICATION is set here.
        intent2.putExtra(AppService.ARG_FROM_NOTIFICATION, "");
        intent2.setAction(AppService.ACTION_CLEAN);
        PendingIntent cleanPendingIntent = PendingIntent.getService(context, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            cleanPendingIntent = PendingIntent.getForegroundService(context, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        // Intent that wil start the service
        Intent intent3 = new Intent(context, AppService.class);
        intent3.putExtra(AppService.ARG_FROM_NOTIFICATION, "");
        intent3.setAction(AppService.ACTION_BOOST);
        PendingIntent boostPendingIntent = PendingIntent.getService(context, 0, intent3, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            boostPendingIntent = PendingIntent.getForegroundService(context, 0, intent3, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_notif_exit,
                        context.getResources().getString(R.string.notif_exit),
                        exitPendingIntent)
                        .build());


        mBuilder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_notif_clean,
                        context.getResources().getString(R.string.uiMain_clean),
                        cleanPendingIntent)
                        .build());

        mBuilder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_notif_boost,
                        context.getResources().getString(R.string.uiMain_boost),
                        boostPendingIntent)
                        .build());
    }

}
