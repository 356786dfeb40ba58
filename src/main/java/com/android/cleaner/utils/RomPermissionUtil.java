/*
 * Detects vendor-customized ROMs and checks one app permission on them. Detection uses
 * Build.MANUFACTURER, reflection on Build and system properties read through BuildProperties. The
 * isMiuiFloatWindow* checks choose between an app-ops query and an ApplicationInfo flag test
 * according to the MIUI version name. needsOverlayPermissionDialog combines the device checks, and
 * showPermissionPage opens the app info screen for the user.
 */
package com.android.cleaner.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import com.android.cleaner.permission.BuildProperties;
import com.android.taflib.helpers.IntentHelper;
import com.android.taflib.helpers.LogHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RomPermissionUtil {

    private static final String TAG = "MIUIPermissionUtil";

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * The lowercased Build.MANUFACTURER is matched by substring against each entry, so any
     * manufacturer containing one of these tokens counts.
     */
    private static final String[] hms = {"hm", "2012022", "2012023", "2013022", "2013023", "2013028", "2014011",
            "2014017"};

    /**
     * Calls AppOpsManager.checkOp reflectively with Binder.getCallingUid(), which outside an
     * incoming binder call is this process's own uid, and this app's package; true only for
     * MODE_ALLOWED. Below KitKat it returns false without checking, and reflection exceptions
     * propagate.
     */
    private static boolean checkOp(Context context, int op) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        }
        return false;
    }

    public static boolean isFlyme() {
        // True when Build declares a public hasSmartBar method; the method is only looked up,
        // never invoked, and getMethod throws rather than returning null when it is absent.
        try {
            // Invoke Build.hasSmartBar()
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean isHongMi() {
        boolean isHM = false;
        for (String aText : hms) {
            if (Build.MANUFACTURER.toLowerCase().contains(aText)) {
                isHM = true;
                break;
            }
        }
        return isHM;
    }

    /**
     * Any one of the three properties being present marks MIUI. Each property is read twice, once
     * for logging and once for the test; an IOException from loading the properties yields false.
     */
    public static boolean isMIUI() {
        boolean isMIUI = false;
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            LogHelper.log("KEY_MIUI_VERSION_CODE " + prop.getProperty(KEY_MIUI_VERSION_CODE, null));
            LogHelper.log("KEY_MIUI_VERSION_NAME " + prop.getProperty(KEY_MIUI_VERSION_NAME, null));
            LogHelper.log("KEY_MIUI_INTERNAL_STORAGE " + prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null));
            isMIUI = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            return false;
        }
        return isMIUI;
    }

    /**
     * Passes for any version name containing the digit 6, e.g. V6; a missing property or any
     * exception gives false.
     */
    public static boolean isMIUI6() {
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            String uiVersion = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            if (uiVersion != null) {
                return uiVersion.contains("6");
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }

    /**
     * Delegates to the app-ops check with op code 24; reflection exceptions reach the caller.
     */
    public static boolean isMiuiFloatWindowEnable4V6(Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return checkOp(context, 24);
    }

    /**
     * Tests one bit of ApplicationInfo.flags: bit 25 on KitKat, bit 27 on any other level. For
     * example, flags 0x08000000 has bit 27 set, so it reads as enabled outside KitKat but not on
     * KitKat. Throws NameNotFoundException if this package's info can't be loaded.
     */
    public static boolean isMiuiFloatWindowEnablePreV6(Context context) throws PackageManager.NameNotFoundException {
        int sdkInt = Build.VERSION.SDK_INT;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        ApplicationInfo info = packageInfo.applicationInfo;
        boolean enabled;
        if (sdkInt == Build.VERSION_CODES.KITKAT) {
            enabled = (info.flags & (1 << 25)) != 0;
        } else {
            enabled = (info.flags & (1 << 27)) != 0;
        }
        LogHelper.log("isFloatingWindowAllowed enabled " + enabled);
        return enabled;
    }

    /**
     * Picks the app-ops check on MIUI 6 and the flag test otherwise; each call reloads the system
     * properties.
     */
    public static boolean isMiuiFloatWindowEnablePreV7(Context context) throws PackageManager.NameNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (isMIUI6()) {
            return isMiuiFloatWindowEnable4V6(context);
        } else {
            return isMiuiFloatWindowEnablePreV6(context);
        }
    }

    /**
     * Exact, case-sensitive match, unlike isHongMi's lowercase substring test; also prints the
     * manufacturer to standard output.
     */
    public static boolean isXiaomi() {
        boolean isXiaomi = false;
        String MANUFACTURER = Build.MANUFACTURER;
        System.out.println("Build.MANUFACTURER = " + MANUFACTURER);
        if (MANUFACTURER.equals("Xiaomi")) {
            isXiaomi = true;
        }
        return isXiaomi;
    }

    /**
     * Any exception from the three checks is logged and treated as no dialog needed.
     */
    public static boolean needsOverlayPermissionDialog() {
        try {
            return isFlyme() || isHongMi() || isXiaomi();
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    /**
     * Only opens the app info page through IntentHelper; it grants nothing itself.
     */
    public static void showPermissionPage(Context context, String packageName) {
        IntentHelper.showAppInfoPage(context, packageName);
    }

}
