/*
 * Lists installed packages by name, split into user and system apps and filtered by the package
 * manager's enabled and stopped flags, and answers single-package questions about those flags. The
 * system-app lists also drop a fixed set of core packages, the launcher, this app, and any app
 * whose icon matches the platform default app icon. That icon test is cached per package through
 * SettingsHelper, so the bitmap comparison runs once per package and later calls read the stored
 * result. The cache variant also keeps only apps with a launch intent and skips every launcher
 * app, not just the active one. com.android.chrome is always classed as a user app.
 */
package com.android.cleaner.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.android.cleaner.App;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.taflib.helpers.GraphicsHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();


    /**
     * User apps come first, then system apps. The two lists never share a package: a user app
     * needs both system flags clear or the name com.android.chrome, and a system app needs one of
     * them set and any other name.
     */
    public static List<String> getInstalledApps(Context context, boolean includeSystemApps, boolean ignoreStopped) {
        List<String> apps = new ArrayList<>();

        //user apps
        apps.addAll(getUserApps(context, ignoreStopped));

        //system apps
        if (includeSystemApps)
            apps.addAll(getSystemApps(context, ignoreStopped));

        return apps;
    }

    /**
     * Passing (false, false) rejects every app in the stopped state, so only apps that are not
     * stopped remain.
     */
    public static List<String> getRunningSystemApps(Context context) {
        return getSystemApps(context, false, false);
    }

    public static List<String> getRunningUserApps(Context context) {
        return getUserApps(context, false, false);
    }

    /**
     * Passing (true, true): the first flag keeps stopped apps and the second rejects those not
     * stopped, so only stopped apps remain.
     */
    public static List<String> getStoppedSystemApps(Context context) {
        return getSystemApps(context, true, true);
    }

    public static List<String> getStoppedUserApps(Context context) {
        return getUserApps(context, true, true);
    }

    /**
     * With ignoreStopped true, stopped and non-stopped apps are both kept; with false, only
     * non-stopped ones are.
     */
    public static List<String> getSystemApps(Context context, boolean ignoreStopped) {
        return getSystemApps(context, ignoreStopped, false);
    }

    /**
     * Walks every installed package and skips ignored names. It keeps enabled apps that are system
     * or updated-system and pass the stopped filter and the default-icon test. Stopped filter:
     * ignoreStopped false rejects a stopped app, and accountOnlyStoppedApps true rejects a
     * non-stopped one, so the pair (false, true) always yields an empty list.
     */
    public static List<String> getSystemApps(Context context, boolean ignoreStopped, boolean accountOnlyStoppedApps) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        List<String> apps = new ArrayList<>();

        List<String> ignoreApps = new ArrayList<>();
        // add active launcher
        ignoreApps.add(PackageHelper.getActiveLauncher(context));
        // List.contains compares exactly and case-sensitively, so only these precise names are
        // skipped.
        ignoreApps.add("com.android.systemui");
        ignoreApps.add("com.android.phone");
        ignoreApps.add("com.android.cellbroadcastreceiver");
        ignoreApps.add("com.android.defcontainer");
        ignoreApps.add("com.android.settings");
        ignoreApps.add("android.process.media");
        ignoreApps.add("android.process.acore");
        ignoreApps.add("system_process");
        ignoreApps.add("android");
        ignoreApps.add("com.android.externalstorage");
        ignoreApps.add("com.android.providers.contacts");
        ignoreApps.add("com.google.android.googlequicksearchbox");
        ignoreApps.add("com.google.android.gms");
        ignoreApps.add("com.android.inputmethod");

        //stock samsung
        ignoreApps.add("com.samsung.android.SettingsReceiver");
        ignoreApps.add("com.sec.android.inputmethod");
        ignoreApps.add("com.wssyncmldm");
        ignoreApps.add("com.samsung.android.SettingsReceiver");

        // Bitmap of the platform's default app icon. If it cannot be made it stays null, the icon
        // test below is skipped, and every package passing the flag checks is added.
        Bitmap androidIconBitmap = null;
        try
        {
            Drawable androidIconDrawable = androidx.core.content.ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon );
            if( androidIconDrawable != null )
                androidIconBitmap = GraphicsHelper.drawableToBitmap(androidIconDrawable);
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }


        for (PackageInfo packageInfo : packages) {
            try{
                if(packageInfo.packageName!=null) {
                    // This app is skipped with a case-insensitive comparison, whereas getUserApps
                    // compares exactly.
                    if(packageInfo.packageName.isEmpty()
                        || ( context.getPackageName().equalsIgnoreCase( packageInfo.packageName ) )
                        || (ignoreApps.contains(packageInfo.packageName) ) )
                        continue;

                    // A package removed between the listing and this lookup throws
                    // NameNotFoundException, which the outer catch logs before it moves on to the
                    // next package.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);

                    if(applicationInfo.enabled &&
                            (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) &&
                            (!packageInfo.packageName.equals("com.android.chrome")) &&
                            !((!ignoreStopped) && ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0)) &&
                            !((accountOnlyStoppedApps) && (((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0))))
                    {
                        boolean addApp = true;
                        // Check if icon of app is the android default icon; if so then the app really has no icon
                        // even looking at the icon file will be false; instead I check if it is equal to the default android icon
                        try
                        {
                            if( (androidIconBitmap != null) )
                            {
                                //if not exists then create
                                if( SettingsHelper.i().findProcess(packageInfo.packageName) )
                                {
                                    if( SettingsHelper.i().isEssentialProcess(packageInfo.packageName) )
                                        addApp = false;
                                }
                                else
                                {
                                    Bitmap iconBitmap = null;
                                    boolean is_blank = false;
                                    Drawable iconDrawable = PackageHelper.getAppIcon(context, packageInfo.packageName );
                                    iconBitmap = GraphicsHelper.drawableToBitmap(iconDrawable);
                                    // sameAs requires equal size, config and pixels, so only an
                                    // icon rendered identically to the default icon counts as
                                    // blank.
                                    is_blank = iconBitmap.sameAs(androidIconBitmap);
                                    // The result is stored before it is used, so this package
                                    // takes the cached branch on later calls; if anything earlier
                                    // throws, nothing is stored and the comparison runs again next
                                    // time.
                                    SettingsHelper.i().setEssentialProcess(packageInfo.packageName, is_blank);

                                    if( is_blank )
                                        addApp = false;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // A failed icon check leaves addApp true, so the app is still listed.
                            LogHelper.logx(e);
                        }

                        if( addApp )
                        {
                            apps.add(packageInfo.packageName);
                        }
                    }
                }
            }catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        // Requests a collection after the per-package bitmaps; the runtime may ignore the request.
        System.gc();
        return apps;
    }

    public static List<String> getSystemAppsForCache(Context context, boolean ignoreStopped) {
        return getSystemAppsForCache(context, ignoreStopped, false);
    }

    /**
     * Same walk as getSystemApps with three differences: every launcher app is skipped, the fixed
     * ignore list is shorter, and an app must have a launch intent, so system packages without a
     * launchable activity are left out.
     */
    public static List<String> getSystemAppsForCache(Context context, boolean ignoreStopped, boolean accountOnlyStoppedApps) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        List<String> apps = new ArrayList<>();

        List<String> ignoreApps = new ArrayList<>();

        // add default launchers
        ignoreApps.addAll(PackageHelper.getLauncherApps(context));
        ignoreApps.add("com.android.systemui");
        ignoreApps.add("com.android.phone");
        ignoreApps.add("com.android.cellbroadcastreceiver");
        ignoreApps.add("com.android.defcontainer");
        ignoreApps.add("com.android.settings");
        ignoreApps.add("android.process.media");
        ignoreApps.add("android.process.acore");
        ignoreApps.add("system_process");
        ignoreApps.add("android");
        ignoreApps.add("com.android.externalstorage");
        ignoreApps.add("com.android.providers.contacts");

        Bitmap androidIconBitmap = null;
        try
        {
            Drawable androidIconDrawable = androidx.core.content.ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon );
            if( androidIconDrawable != null )
                androidIconBitmap = GraphicsHelper.drawableToBitmap(androidIconDrawable);
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }


        for (PackageInfo packageInfo : packages) {
            try{
                if(packageInfo.packageName!=null) {
                    if(packageInfo.packageName.isEmpty()
                            || ( context.getPackageName().equalsIgnoreCase( packageInfo.packageName ) )
                            || (ignoreApps.contains(packageInfo.packageName) ) )
                        continue;

                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);

                    if(applicationInfo.enabled &&
                            (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) &&
                            ( context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null ) &&
                            (!packageInfo.packageName.equals("com.android.chrome")) &&
                            !((!ignoreStopped) && ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0)) &&
                            !((accountOnlyStoppedApps) && (((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0))))
                    {
                        // Check if icon of app is the android default icon; if so then the app really has no icon
                        // even looking at the icon file will be false; instead I check if it is equal to the default android icon
                        boolean addApp = true;
                        try
                        {
                            if( (androidIconBitmap != null) )
                            {
                                //if not exists then create
                                if( SettingsHelper.i().findProcess( packageInfo.packageName ) )
                                {
                                    if( SettingsHelper.i().isEssentialProcess(packageInfo.packageName) )
                                        addApp = false;
                                }
                                else
                                {
                                    Bitmap iconBitmap = null;
                                    boolean is_blank = false;
                                    Drawable iconDrawable = PackageHelper.getAppIcon(context, packageInfo.packageName );
                                    iconBitmap = GraphicsHelper.drawableToBitmap(iconDrawable);
                                    is_blank = iconBitmap.sameAs(androidIconBitmap);
                                    SettingsHelper.i().setEssentialProcess(packageInfo.packageName, is_blank);

                                    if( is_blank )
                                        addApp = false;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            LogHelper.logx(e);
                        }

                        if( addApp )
                        {
                            apps.add(packageInfo.packageName);
                        }
                    }
                }
            }catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        System.gc();
        return apps;
    }

    public static List<String> getUserApps(Context context, boolean ignoreStopped) {
        return getUserApps(context, ignoreStopped, false);
    }

    /**
     * User apps are enabled packages with neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP, plus
     * com.android.chrome whatever its flags; the stopped filter works as in getSystemApps. No
     * ignore list or icon test applies here.
     */
    public static List<String> getUserApps(Context context, boolean ignoreStopped, boolean accountOnlyStoppedApps) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        List<String> apps = new ArrayList<>();

        for (PackageInfo packageInfo : packages) {
            try{
                if(packageInfo.packageName!=null &&
                        !packageInfo.packageName.isEmpty()
                        && !context.getPackageName().equals(packageInfo.packageName)) {

                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);

                    if(applicationInfo.enabled &&
                            ((((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) || packageInfo.packageName.equals("com.android.chrome")) &&
                            !((!ignoreStopped) && ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0)) &&
                            !((accountOnlyStoppedApps) && (((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0))))
                        apps.add(packageInfo.packageName);
                }
            }catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        return apps;
    }

    /**
     * Returns true when the lookup fails, e.g. for a package that is not installed.
     */
    public static boolean isAppEnabled(String packageName) {
        PackageManager packageManager = App.getContext().getPackageManager();

        boolean res = true;

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            res = applicationInfo.enabled;
        }
        catch (Exception ex) {
            LogHelper.logx(ex);
        }

        return res;
    }

    /**
     * FLAG_STOPPED is set while an app is in the stopped state, e.g. after a force stop until it
     * next runs. A failed lookup returns true, so an unknown package is reported as stopped.
     */
    public static boolean isAppStopped(String packageName) {
        PackageManager packageManager = App.getContext().getPackageManager();

        boolean res = true;

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            res = ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0);
        }
        catch (Exception ex) {
            LogHelper.logx(ex);
        }

        return res;
    }

    /**
     * com.android.chrome is reported as not a system app, in line with getUserApps and the system
     * lists. Any failure, including a null packageName, returns false.
     */
    public static boolean isSystemApp(String packageName) {
        PackageManager packageManager = App.getContext().getPackageManager();

        boolean res = false;

        try {
            if( packageName.equals("com.android.chrome") )
                return false;

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            res = (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
        }
        catch (Exception ex) {
            LogHelper.logx(ex);
        }

        return res;
    }
}
