package com.android.cleaner.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.cleaner.App;
import com.android.cleaner.db.DbHelper;
import com.android.cleaner.utils.UiUtil;
import com.android.taflib.helpers.LogHelper;
import com.android.uitasks.UiTaskManager;

/**
 * The app's service: runs boost and clean through ActionController, keeps the persistent
 * notification in the foreground while activated, and hands the accessibility service's node
 * trees to the running UiTaskManager. It runs in the app's main process, so its statics are shared
 * with the accessibility service and the actions.
 */
public class AppService extends Service {

    public static String TAG = AppService.class.getSimpleName();

    public static String ACTION_ACTIVATE = "com.android.cleaner.service.action.ACTIVATE";
    public static String ACTION_DEACTIVATE = "com.android.cleaner.service.action.DEACTIVATE";
    public static String ACTION_RECOVER = "com.android.cleaner.service.action.RECOVER";
    public static String ACTION_RELOAD_DB = "com.android.cleaner.service.action.RELOAD_DB";
    public static String ACTION_BOOST = "com.android.cleaner.service.action.BOOST";
    public static String ACTION_CLEAN = "com.android.cleaner.service.action.CLEAN";
    public static String ACTION_STOP_ACTIONS = "com.android.cleaner.service.action.STOP_ACTIONS";

    // Extra keys: only their presence tells where a start came from.
    public static String ARG_FROM_WIDGET = "fromWidget";
    public static String ARG_FROM_NOTIFICATION = "fromNotification";

    /**
     * Volatile, so a manager set or cleared on one thread is seen by every thread that posts
     * nodes.
     */
    private static volatile UiTaskManager sUiTaskManager;

    /**
     * Makes the manager receive the windows and turns the accessibility service's listening on.
     */
    public static void enableUiTasking(UiTaskManager manager) {
        sUiTaskManager = manager;
        // Called after the field is set, so the accessibility service sees the new state.
        AppAccessibilityService130.updateInfo();
    }

    public static void disableUiTasking() {
        sUiTaskManager = null;
        AppAccessibilityService130.updateInfo();
    }

    public static boolean isUiTaskingEnabled() {
        return sUiTaskManager != null;
    }

    /**
     * The running manager owns the node from here; with none, it is recycled.
     */
    public static void postAccessibilityEvent(AccessibilityNodeInfo node) {
        // Read once into a local, so a disableUiTasking between the check and the call cannot make
        // it null.
        UiTaskManager manager = sUiTaskManager;
        if (manager != null)
            manager.onAccessibilityEvent(node);
        else
            node.recycle();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every start may come from startForegroundService, so each one goes into the foreground at
     * once. Unless activated, the foreground ends when there is no action left to run.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch; only the foreground and stop
        // steps run.
        String action = intent == null ? null : intent.getAction();
        LogHelper.log(TAG, "onStartCommand " + action);

        // Written before activated is read, so an activate or deactivate start decides this
        // start's notification.
        if (ACTION_ACTIVATE.equals(action) || ACTION_RECOVER.equals(action))
            App.settings().setServerActivated(true);
        else if (ACTION_DEACTIVATE.equals(action))
            App.settings().setServerActivated(false);

        boolean activated = App.settings().getServerActivated();
        // Reached on every start, even one that stops at once.
        startForeground(NotificationUtil.NOTIFICATION_ID, activated ? NotificationUtil.buildNotification(this)
                : NotificationUtil.buildEmptyNotification(this));

        boolean running = false;
        if (ACTION_BOOST.equals(action) || ACTION_CLEAN.equals(action))
            running = startAction(intent);
        else if (ACTION_RELOAD_DB.equals(action))
            DbHelper.reloadInstance();

        // An activated service keeps its notification. Otherwise a running action keeps the
        // service until ACTION_STOP_ACTIONS arrives.
        if (!activated && !running) {
            stopForeground(true);
            stopSelf();
        }
        // The system does not recreate the service after killing it; only a new start brings it
        // back.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the main thread, as the actions build their Handlers here. Returns true while an
     * action runs; it ends with ACTION_STOP_ACTIONS from ActionController.
     */
    private boolean startAction(Intent intent) {
        // Each failed check shows its own alert and returns false, so onStartCommand stops the
        // service unless it is activated.
        if (!ServerManager.hasStartConditions()) {
            ServerManager.alertStartConstraints(this);
            return false;
        }
        if (!AppAccessibilityService130.isValid()) {
            ServerManager.alertAccessibilityError(this);
            return false;
        }
        // Only a start that carries the notification extra closes the notification bar.
        if (intent.hasExtra(ARG_FROM_NOTIFICATION))
            UiUtil.closeNotificationBar(this);

        // The wait screen goes into the accessibility service's window.
        if (ACTION_BOOST.equals(intent.getAction()))
            ActionController.i().startBoostAction(App.getLocalizedContext(), AppAccessibilityService130.i(), true);
        else
            ActionController.i().startCleanAction(App.getLocalizedContext(), AppAccessibilityService130.i(), true);
        return true;
    }
}
