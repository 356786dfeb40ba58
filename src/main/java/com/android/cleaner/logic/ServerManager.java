/*
 * Sends commands to AppService as intents whose action names the command, and sends the user to
 * MainActivity or shows a toast when the service cannot start. Each command method builds an
 * intent on the application context and hands it to startService. startService posts to the main
 * thread, checks the accessibility service, and then either starts the service (as a foreground
 * service on Android 8+) or shows the start-constraint alert. isActivated reads the activated flag
 * kept in App.settings and clears it when the start conditions are lost; recover combines it with
 * the show-notification setting to decide whether to restart the service.
 */
package com.android.cleaner.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.cleaner.App;
import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.cleaner.permission.OverlayPermission;
import com.android.cleaner.utils.FeatureUtil;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MsgHelper;

public class ServerManager {
    private static String TAG = ServerManager.class.getSimpleName();

    public static void activate() {
        Intent intent = new Intent( App.getContext(), AppService.class );
        intent.setAction(AppService.ACTION_ACTIVATE);
        startService( App.getContext(), intent);
    }

    /**
     * From Android 10 an activity start from the background is blocked unless the app holds the
     * overlay permission, so without it the error is shown as a toast; otherwise MainActivity
     * opens with ACTION_ACCESSIBILITY_ERROR.
     */
    public static void alertAccessibilityError(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !OverlayPermission.hasOverlayPermissionGranted() ) {
            MsgHelper.toastSlow( ctx, R.string.msg_error_accessibilityServiceError );
        }
        else {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
            // NEW_TASK is required because ctx may not be an activity; CLEAR_TOP with SINGLE_TOP
            // reuses an existing MainActivity, which then receives the action as a new intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ctx.startActivity(intent);
        }
    }

    /**
     * Same routing as alertAccessibilityError: a toast on Android 10+ without overlay permission,
     * otherwise MainActivity opened with ACTION_CHECK_PERMISSIONS.
     */
    public static void alertStartConstraints(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !OverlayPermission.hasOverlayPermissionGranted() ) {
            if( !OverlayPermission.hasOverlayPermissionGranted() )
                MsgHelper.toastSlow(ctx, R.string.perm_msg_enableOverlayPermission);
            else if( !FeatureUtil.isAccessibilityServiceEnabled() )
                MsgHelper.toastSlow(ctx, R.string.perm_msg_enableAccessibility);
        }
        else {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ctx.startActivity(intent);
        }
    }

    public static void deactivate() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_DEACTIVATE);
        startService( App.getContext(), intent);
    }

    /**
     * Needs both the accessibility service and the overlay permission; if either is missing it
     * returns false.
     */
    public static boolean hasStartConditions() {
        return (FeatureUtil.isAccessibilityServiceEnabled()) && (OverlayPermission.hasOverlayPermissionGranted());
    }

    /**
     * Has a side effect: if the stored flag says activated but the start conditions are gone, the
     * flag is cleared first. E.g. flag true with overlay revoked sets it to false and returns
     * false.
     */
    public static boolean isActivated() {
        if( !hasStartConditions() && App.settings().getServerActivated())
            App.settings().setServerActivated(false);
        return App.settings().getServerActivated();
    }

    /**
     * Sends ACTION_RECOVER only when the start conditions hold and either the activated flag or
     * the show-notification setting is on; with both off nothing is sent.
     */
    public static void recover() {
        if( hasStartConditions() && ( ( App.settings().getServerActivated() ) || App.settings().getShowNotification() ))
        {
            Intent intent = new Intent(App.getContext(), AppService.class);
            intent.setAction(AppService.ACTION_RECOVER);
            startService(App.getContext(), intent);
        }
    }

    public static void reloadDB() {
        // Without the start conditions a start would prompt for them instead; the service shares
        // this process's DbHelper, which the caller has already reloaded.
        if (!hasStartConditions())
            return;
        Intent intent = new Intent( App.getContext(), AppService.class );
        intent.setAction(AppService.ACTION_RELOAD_DB);
        startService( App.getContext(), intent);
    }

    public static void startBoostAction() {
        Intent intent = new Intent( App.getContext(), AppService.class );
        intent.setAction(AppService.ACTION_BOOST);
        startService( App.getContext(), intent);
    }

    public static void startCleanAction() {
        Intent intent = new Intent( App.getContext(), AppService.class );
        intent.setAction(AppService.ACTION_CLEAN);
        startService( App.getContext(), intent);
    }

    /**
     * Posting to the main looper lets callers on any thread use this; the checks and the start run
     * later, so this returns before the service has been started.
     */
    public static void startService(final Context ctx, final Intent intent) {
        Handler h = new Handler( Looper.getMainLooper() );
        h.post(new Runnable() {
            @Override
            public void run() {
                // Only the accessibility service is checked here, not the overlay permission; when
                // it is off, the constraint alert is shown on the application context and the
                // intent is not sent.
                if (! FeatureUtil.isAccessibilityServiceEnabled() ) {
                    alertStartConstraints( App.getContext() );
                }
                else
                try
                {
                    // Android 8+ needs startForegroundService for a start from the background; if
                    // the system refuses the start, the exception is only logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ctx.startForegroundService(intent);
                    else
                        ctx.startService(intent);
                }
                catch (Exception e) {
                    LogHelper.logx(e);
                }
            }
        });
    }

    public static void stopActions() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_STOP_ACTIONS);
        startService( App.getContext(), intent);
    }
}
