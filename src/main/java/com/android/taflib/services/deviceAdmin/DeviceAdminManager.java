/*
 * Wraps the platform DevicePolicyManager for a single admin component, MyDeviceAdminReceiver, and
 * passes admin events on to registered Listener objects. A shared instance comes from i(), which
 * builds it once from the application context. Enabling opens the system add-device-admin screen
 * for a result. The caller must forward its onActivityResult arguments here so that listeners
 * receive onEnableResult. The other on* methods pass admin and password events to every listener,
 * and the password-length methods log failures instead of throwing them.
 */
package com.android.taflib.services.deviceAdmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.types.WeakArrayList;

public class DeviceAdminManager {

    public static String TAG = "DeviceAdminManager";

    /** Activity request code used to enable device admin */
    static final int REQUEST_ENABLE = 50;

    /**
     * Every callback is an empty default, so a subclass overrides only the events it needs.
     */
    public static class Listener {
        public void onDisabled(Context context) {
        }

        public void onEnabled(Context context) {
        }

        public void onEnableResult(Boolean enabled) {
        }

        public void onPasswordChanged(Context context) {
        }

        public void onPasswordFailed(Context context) {
        }

        public void onPasswordSucceeded(Context context) {
        }
    }

    private static DeviceAdminManager sInstance;
    /**
     * Builds a separate instance without touching the shared one, so listeners added here are not
     * seen by instances obtained through i().
     */
    public DeviceAdminManager(Context context) {
        mContext = context;
        mDevicePolicyManager =
            (DevicePolicyManager) mContext.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        mDeviceAdminReceiver = new ComponentName(context,
            MyDeviceAdminReceiver.class);
        mListeners = new WeakArrayList<>();
    }

    /**
     * Obtain a singleton instance of this class.
     */
    public static synchronized DeviceAdminManager i(Context context) {
        if (sInstance == null) {
            // Holding the application context keeps the long-lived singleton from retaining the
            // caller's Activity. Contexts passed on later calls are ignored.
            sInstance = new DeviceAdminManager(context.getApplicationContext());
        }
        return sInstance;
    }

    WeakArrayList<Listener> mListeners;

    Context mContext;
    DevicePolicyManager mDevicePolicyManager;
    ComponentName mDeviceAdminReceiver;

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void disableDeviceAdmin() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "disableDeviceAdmin");
        // The guard makes the call a no-op when the admin is already inactive, so calling it twice
        // is harmless.
        if (isDeviceAdminEnabled()) {
            mDevicePolicyManager.removeActiveAdmin(mDeviceAdminReceiver);
        }
    }

    public void enableDeviceAdmin(AppCompatActivity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
            mDeviceAdminReceiver);
        // The result goes to this activity's onActivityResult with request code 50. It must be
        // forwarded to onActivityResult below, or no listener learns the outcome.
        activity.startActivityForResult(intent, REQUEST_ENABLE);
    }
    public void enableDeviceAdmin(Fragment fragment) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
            mDeviceAdminReceiver);
        // Here the result arrives at the fragment's own onActivityResult, which must forward it
        // the same way.
        fragment.startActivityForResult(intent, REQUEST_ENABLE);
    }

    public int getMinPasswordLength() {
        int minPswSize = 0;
        try {
            // Any exception is logged and swallowed, in which case 0 is returned as if no minimum
            // were set.
            minPswSize =
                mDevicePolicyManager.getPasswordMinimumLength(mDeviceAdminReceiver);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return minPswSize;
    }
    /**
     * @return the mDevicePolicyManager
     */
    public DevicePolicyManager getPolicyManager() {
        return mDevicePolicyManager;
    }

    public boolean isDeviceAdminEnabled() {
        return mDevicePolicyManager.isAdminActive(mDeviceAdminReceiver);
    }

    public boolean onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onActivityResult");
        // Returns true only for the enable request, so a caller can tell the result was handled
        // here. Listeners get true for RESULT_OK and false for a cancel or any other code.
        if (requestCode == REQUEST_ENABLE) {
            if (resultCode == Activity.RESULT_OK && Gtaf.isDebug()) {
                LogHelper.log(TAG, "REQUEST_ENABLE");
            }
            for (Listener l : mListeners) {
                l.onEnableResult(resultCode == Activity.RESULT_OK);
            }
            return true;
        }
        return false;
    }

    /**
     * Called from outside to relay the admin-disabled event to each listener. The sibling on*
     * methods below relay their events the same way.
     */
    public void onDisabled(Context context, Intent intent) {
        for (Listener l : mListeners) {
            l.onDisabled(context);
        }
    }

    public void onEnabled(Context context, Intent intent) {
        for (Listener l : mListeners) {
            l.onEnabled(context);
        }
    }

    public void onPasswordChanged(Context context, Intent intent) {
        for (Listener l : mListeners) {
            l.onPasswordChanged(context);
        }
    }

    public void onPasswordFailed(Context context, Intent intent) {
        for (Listener l : mListeners) {
            l.onPasswordFailed(context);
        }
    }

    public void onPasswordSucceeded(Context context, Intent intent) {
        for (Listener l : mListeners) {
            l.onPasswordSucceeded(context);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setMinPasswordLength(int length) {
        try {
            // Failures, such as the platform refusing because the admin is not active, are logged
            // and the minimum is left unchanged.
            mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminReceiver,
                length);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
