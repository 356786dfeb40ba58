/*
 * Singleton that holds the current foreground package and tells registered listeners when it
 * changes, delivering each notification on its own HandlerThread. Nothing is updated or delivered
 * until start creates that thread, and stop discards pending work and the listener list. The
 * two-argument update moves to the background thread and filters the component through isAllowed.
 * It then hands off to the one-argument update, which drops repeats and posts the notification.
 * getRunningApps separately lists recently used packages.
 */
package com.android.taflib.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.PackageHelper;
import com.android.taflib.types.Size;
import com.android.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

public class RunningAppsManager {
    public static String TAG = "RunningAppsManager";
    private static int RECENT_APPS_LIST_SIZE = 8;
    private String mCurrentRunningApp;
    private WeakArrayList<RunningAppsListener> mRunningAppsListeners;
    String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";
    List<String> mRunningApps = new ArrayList<>();
    private Rect mWindowBounds;
    protected boolean mStarted = false;
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;

    /**
     * Runs reset, so Gtaf.getContext() must already return a usable Context when the singleton is
     * first reached through i or getInstance.
     */
    private RunningAppsManager() {
        mRunningAppsListeners = new WeakArrayList<>();
        reset();
    }

    public static RunningAppsManager getInstance(){
        return Loader.INSTANCE;
    }

    public static RunningAppsManager i(){
        return Loader.INSTANCE;
    }

    /**
     * System UI and launcher packages pass without a lookup; any other package passes only if the
     * package manager resolves that exact activity component.
     */
    private boolean isAllowed(String packageName, String className){
        return packageName.equals(PACKAGE_ANDROID_SYSTEM_UI) ||
                PackageHelper.isLauncher(Gtaf.getContext(), packageName)
                || (tryGetActivity(new ComponentName(packageName, className)) != null);
    }

    private void onRunningAppChanged(String packageName) {
        mCurrentRunningApp = packageName;
        notifyRunningAppStateListeners(mCurrentRunningApp);
    }

    private  ActivityInfo tryGetActivity(ComponentName componentName) {
        try {
            return Gtaf.getContext().getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void addListener(RunningAppsListener listener){
        mRunningAppsListeners.addUnique(listener);
    }

    public String getRunningApp() {
        return mCurrentRunningApp;
    }

    /**
     * Above API 20 the list is rebuilt from daily usage stats covering the last second; if that
     * query yields nothing, the previous contents stay. Older levels list the top activity of up
     * to 1000 running tasks. Only the first occurrence of this app's own package is removed, and
     * the shared field itself is returned, so the next call rewrites what callers hold.
     */
    public List<String> getRunningApps(){
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "getRunningApps ");
        final Context context = Gtaf.getContext();
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH){
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> applist  = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000, time);
            if (applist != null && applist.size() > 0) {
                mRunningApps.clear();
                for(UsageStats appUsageStats : applist){
                    mRunningApps.add(appUsageStats.getPackageName());
                }
            }
        }
        else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            mRunningApps.clear();
            for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(1000)) {
                mRunningApps.add(task.topActivity.getPackageName());
            }
        }
        mRunningApps.remove(context.getPackageName());
        return mRunningApps;
    }

    /**
     * While stopped, notifications are dropped, not queued; listeners run on the handler thread,
     * not the caller's.
     */
    public synchronized void notifyRunningAppStateListeners(final String packageName){
        if(!mStarted) return;
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                for(RunningAppsListener listener : mRunningAppsListeners){
                    listener.onRunningAppChanged(packageName);
                }
            }
        });
    }

    /**
     * Re-sends the current package to listeners even though it has not changed.
     */
    public void recallListeners(){
        onRunningAppChanged(mCurrentRunningApp);
    }

    public void removeListener(RunningAppsListener listener){
        mRunningAppsListeners.remove(listener);
    }

    /**
     * Clears the current package so that the next report of any package counts as a change.
     */
    public void reset() {
        mCurrentRunningApp = "";
        Size screenSize = DisplayHelper.getScreenSize(Gtaf.getContext());
        mWindowBounds = new Rect(0,0, screenSize.width, screenSize.height);
    }

    public synchronized void start(){
        if(mStarted) return;
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mStarted = true;
    }

    @SuppressLint("NewApi")
    public synchronized void stop(){
        if(!mStarted) return;
        mRunningAppsListeners.clear();
        mAsyncHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quitSafely();
        mThread = null;
        mAsyncHandler = null;
        mStarted = false;

    }

    /**
     * Reached on the handler thread from the two-argument form. A package equal to the current one
     * is ignored, so listeners hear each change once.
     */
    public void updateCurrentRunningApp(String packageName){
        if(!mStarted) {
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "not started");
            return;
        }
        if(packageName.equals(mCurrentRunningApp)) return;
        onRunningAppChanged(packageName);
    }

    /**
     * The repeat check here sees the value at call time, and the one-argument form repeats it
     * because earlier queued updates may change the current package first. A null className skips
     * the isAllowed filter.
     */
    public synchronized void updateCurrentRunningApp(final String packageName, final String className){
        if(!mStarted) return;
        if(packageName.equals(mCurrentRunningApp)) return;
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                if(className != null && !isAllowed(packageName, className)) return;
                RunningAppsManager.i().updateCurrentRunningApp(packageName);
            }
        });
    }

    private static class Loader {
        static final RunningAppsManager INSTANCE = new RunningAppsManager();
    }

    public interface RunningAppsListener {
        void onRunningAppChanged(final String packageName);
    }
}
