/*
 * Checks whether a given accessibility service of this app is turned on, and sends the user to the
 * system accessibility settings with a toast asking them to switch the app's service on or off
 * there. isAccessibilityServiceEnabled asks AccessibilityManager for the enabled services and
 * compares class names. isAccessibilitySettingsOn reads the secure settings directly and compares
 * package/class component strings. Both log any exception and return false.
 */
package com.android.taflib.helpers;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.android.taflib.R;

import java.util.List;

public class AccessibilityHelper {
    public static String TAG = "AccessibilityHelper";

    /**
     * The toast text is a string resource formatted with the app's label.
     */
    public static void alertDisableHere(Context context) {
        String appLabel = PackageHelper.getAppLabel(context);
        MsgHelper.toastSlow(context,
                ResHelper.getResString(context, R.string.taf_accessibility_disableServiceHere, appLabel));
    }

    public static void alertEnableHere(Context context) {
        String appLabel = PackageHelper.getAppLabel(context);
        MsgHelper.toastSlow(context,
                ResHelper.getResString(context, R.string.taf_accessibility_enableServiceHere, appLabel));
    }

    /**
     * Compares the class's binary name with each enabled service's declared class name;
     * FEEDBACK_ALL_MASK includes services of every feedback type. A null manager or list throws
     * inside the try, which yields false.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass)  {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> enabledServicesList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            for (AccessibilityServiceInfo enabledService : enabledServicesList)  {
                if (serviceClass.getName().equals(enabledService.getResolveInfo().serviceInfo.name)) {
                    return true;
                }
            }
        } catch (Exception exception) {
            LogHelper.logx(exception);
        }
        return false;
    }

    // To check if service is enabled
    public static boolean isAccessibilitySettingsOn(Context context, Class<?> serviceClassRef){
        // Builds the full component string, package plus "/" plus canonical class name, for
        // example com.example.app/com.example.app.CleanService, to compare against each listed
        // entry.
        try {
            String service = context.getPackageName() + "/" + serviceClassRef.getCanonicalName();
            // Stays 0 when the setting is missing, which leads to the disabled branch below.
            int accessibilityEnabled = 0;
            try {
                accessibilityEnabled = Settings.Secure.getInt(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED);
                LogHelper.log(TAG, "accessibilityEnabled = " + accessibilityEnabled);
            } catch (Settings.SettingNotFoundException e) {
                LogHelper.log(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
            }
            TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

            // Only the value 1 counts as enabled, and the service list is read only in that case.
            if (accessibilityEnabled == 1) {
                LogHelper.log(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
                String settingValue = Settings.Secure.getString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                // A null setting means no services are listed, and the method ends with false.
                if (settingValue != null) {
                    // The setting is a colon-separated list of component names; each entry is
                    // compared ignoring case, and the first match returns true.
                    colonSplitter.setString(settingValue);
                    while (colonSplitter.hasNext()) {
                        String accessibilityService = colonSplitter.next();

                        if (accessibilityService.equalsIgnoreCase(service)) {
                            LogHelper.log(TAG, "We've found the correct setting - accessibility is switched on!");
                            return true;
                        }
                    }
                }
            } else {
                LogHelper.log(TAG, "***ACCESSIBILITY IS DISABLED***");
            }
        } catch (Exception exception) {
            LogHelper.logx(exception);
        }
        return false;
    }

    /**
     * Opens the settings screen, then shows the toast naming this app's label.
     */
    public static void openAccessibilitySettingsForDisable(Activity activity, Context context) {
        IntentHelper.openAccessibilitySettings(activity);
        AccessibilityHelper.alertDisableHere(context);
    }

    public static void openAccessibilitySettingsForEnable(Activity activity, Context context) {
        IntentHelper.openAccessibilitySettings(activity);
        AccessibilityHelper.alertEnableHere(context);
    }
}
