/*
 * Polls for the foreground package on a private HandlerThread, by default every 500 ms, and
 * forwards each change to RunningAppsManager, which ignores it unless that manager is started.
 * setup creates the thread, and the constructor calls it. start sets the runnable's flag and runs
 * one check at once, and each check reschedules itself while the flag stays set. stop cancels
 * pending checks.
 */
package com.android.taflib.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.taflib.Gtaf;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RunningAppsWatcher {
    public static String TAG = "RunningAppsWatcher";
    private static int WATCHER_REFRESH_DELAY = 500;
    /**
     * Captured once when the singleton is built, so Gtaf.getContext() must be ready by the first
     * call to i.
     */
    private Context mContext = Gtaf.getContext();
    /**
     * Last package forwarded; a poll that reports the same package sends nothing.
     */
    private String mCurrentRunningAppPackage = "";
    private Handler mAsyncHandler;
    private HandlerThread mThread;
    /**
     * Read at every reschedule, so a value from setWatcherRefreshDelay applies from the next
     * cycle.
     */
    long mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;
    private boolean mIsSetup = false;
    private WatcherRunnable mWatcher = new WatcherRunnable();

    private RunningAppsWatcher() {
        setup();
    }

    public static RunningAppsWatcher i(){
        return RunningAppsWatcher.Loader.INSTANCE;
    }

    private void onNewAppStarted(String packageName) {
        mCurrentRunningAppPackage = packageName;
        RunningAppsManager.i().updateCurrentRunningApp(packageName);
    }

    /**
     * False before setup and after release, whatever the runnable's flag says.
     */
    public boolean isRunning(){
        if(!mIsSetup) return false;
        return mWatcher.isRunning();
    }

    @SuppressLint("NewApi")
    public void release() {
        // release() ends the thread and clears mIsSetup, so the next start() makes a new one.
        if(!mIsSetup) return;
        stop();
        mThread.quitSafely();
        mIsSetup = false;
    }

    public void setWatcherRefreshDelay(long delay){
        mWatcherRefreshDelay = delay;
    }

    public void setup(){
        if(mIsSetup) return;
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mIsSetup = true;
    }

    public void start(){
        setup();
        mWatcher.start();
    }

    public void stop(){
        // Pending checks are removed first. A check already running finishes under its lock and
        // may post once more. That post returns at its flag check, because the runnable's stop
        // waits for the lock and then clears the flag.
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }

    private  static class Loader {
        final static RunningAppsWatcher INSTANCE = new RunningAppsWatcher();
    }

    public class WatcherRunnable implements Runnable{

        boolean mIsRunning = false;
        List<String> mOldActivePackages = new ArrayList<>();

        String getNewPackage(List<String> packages){
            for(String pack : packages){
                if(mOldActivePackages.contains(pack)) continue;
                return pack;
            }
            return "";
        }

        /**
         * Reads usage stats from the last ten seconds and returns the package with the latest
         * last-used time; when times are equal, the entry seen last wins. It returns null when the
         * query yields nothing, and the poll then forwards nothing.
         */
        private String getActivePackage() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> applist = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 10 * 1000, time);
                if (applist != null && applist.size() > 0) {
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                    for (UsageStats usageStats : applist) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (!mySortedMap.isEmpty()) {
                        return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    }
                }
            }
            return null;
        }

        /**
         * Path for API 20 and below: the package of the top activity of the first running task.
         */
        private String getActivePackageCompat() {
            ComponentName componentName = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(1).get(0).topActivity;
            return componentName.getPackageName();
        }

        public boolean isRunning(){
            return mIsRunning;
        }

        @Override
        public synchronized void run() {
            if(!mIsRunning) return;
            String packageName;
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH){
                packageName = getActivePackage();
            }
            else{
                packageName = getActivePackageCompat();
            }
            if(packageName != null && !packageName.equals(mCurrentRunningAppPackage)){
                onNewAppStarted(packageName);
            }
            if(mIsRunning){
                mAsyncHandler.postDelayed(this, mWatcherRefreshDelay);
            }
        }

        public synchronized void start(){
            mIsRunning = true;
            run();
        }

        public synchronized void stop() {
            mIsRunning = false;
            mOldActivePackages.clear();
        }
    }

    public interface LaunchAppListener {
        void onLaunchApp(String packageName);
    }
}
