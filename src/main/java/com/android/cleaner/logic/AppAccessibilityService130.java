/*
 * Accessibility service that publishes its connected instance in a static field, so other code can
 * trigger global back and home actions and refresh its configuration. While AppService reports UI
 * tasking enabled, it listens for window state changes with view ids reported and forwards each
 * event's source node to AppService. When tasking is off, it clears its event types and flags
 * instead. On connection it stores itself, applies that configuration and posts
 * ServerManager.recover to the main thread; on unbind it clears the static reference.
 */
package com.android.cleaner.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.taflib.helpers.LogHelper;

public class AppAccessibilityService130 extends AccessibilityService {

    public static String TAG = AppAccessibilityService130.class.getSimpleName();

    private static AppAccessibilityService130 sInstance;

    Context mContext;

    /**
     * Turns an event type into the name of its AccessibilityEvent constant; any type not listed
     * comes back as its decimal number in a string.
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            default:
                return "" + event.getEventType();
        }
    }

    /**
     * Returns null before onServiceConnected has run and after onUnbind.
     */
    public static AppAccessibilityService130 i() {
        return sInstance;
    }

    /**
     * True only when an instance is stored and its getServiceInfo returns non-null.
     */
    public static boolean isValid() {
        if (null != sInstance) {
            if (null != sInstance.getServiceInfo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Silently does nothing when no service instance is connected; the same holds for
     * performHomeAction and updateInfo.
     */
    public static void performBackAction() {
        if (null != sInstance) {
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    public static void performHomeAction() {
        if (null != sInstance) {
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
        }
    }

    public static void updateInfo() {
        if (null != sInstance) {
            sInstance.updateServiceInfo();
        }
    }

    private void updateServiceInfo() {

        LogHelper.log(TAG, "updateServiceInfo() ");

        // Skipped entirely when the system gives no service info, leaving the current
        // configuration unchanged.
        AccessibilityServiceInfo info = getServiceInfo();
        if (null != info) {
            // Starting from zero means the disabled case subscribes to no event types and sets no
            // flags; the enabled case adds only window state changes, with view ids reported on
            // the nodes.
            info.eventTypes = 0;
            info.flags = 0;
            if (AppService.isUiTaskingEnabled()) {
                info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
                info.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            }
            setServiceInfo(info);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        try {

            // An event arriving while tasking is off reapplies the configuration with no event
            // types, instead of being forwarded.
            if (!AppService.isUiTaskingEnabled()) {
                updateServiceInfo();
                return;
            }

            if (null != event) {
                // Events without a source node are dropped rather than posted.
                AccessibilityNodeInfo info = event.getSource();
                if (null != info) {
                    AppService.postAccessibilityEvent(info);
                }
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {

        LogHelper.log(TAG, "onUnbind");

        // After this, i() returns null and the static helpers become no-ops until the service
        // connects again.
        sInstance = null;

        return super.onUnbind(intent);
    }

    @Override
    public void onInterrupt() {

        LogHelper.log(TAG, "onInterrupt");

    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogHelper.log(TAG, "onCreate");

        mContext = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogHelper.log(TAG, "onDestroy");

    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        LogHelper.log(TAG, "onServiceConnected");

        // Stored before updateServiceInfo so isValid and the static helpers work from this point
        // on.
        sInstance = this;
        updateServiceInfo();

        // Posted rather than called directly, so recover runs as a separate main-thread message
        // after the instance and its configuration are in place.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ServerManager.recover();
            }
        });

    }

}
