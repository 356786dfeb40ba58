/*
 * Keeps an ordered ring of recently foregrounded packages that are launchable or launchers, fed by
 * RunningAppsManager, and lets callers step forward or back through it. start must come first,
 * because it stores the Context that every PackageHelper check uses and registers for updates. New
 * packages go just after the current one, and stepping skips over a single launcher entry.
 */
package com.android.taflib.managers;

import android.content.Context;

import com.android.taflib.helpers.PackageHelper;

import java.util.ArrayList;

public class RecentAppsManager implements RunningAppsManager.RunningAppsListener {
    public static String TAG = "RecentAppsManager";
    private static int RECENT_APPS_LIST_SIZE = 8;
    private int mMaxRecentApps = RECENT_APPS_LIST_SIZE;
    private Context mContext;
    private ArrayList<String> mRecentApps = new ArrayList<>();
    private String mRunningApp;

    public RecentAppsManager() {
        loadDefault();
    }

    /**
     * A package already in the list keeps its place and only becomes current. A new one goes right
     * after the current app, or after the app before it when a launcher is current. With [a,b,c]
     * and b current, d gives [a,b,d,c]. An unlisted reference gives index -1, so the package goes
     * to the front.
     */
    private void addApp(String packageName){
        if(!(PackageHelper.isLaunchable(mContext, packageName) || PackageHelper.isLauncher(mContext, packageName))) return;
        if(!mRecentApps.contains(packageName)){
            int index;
            if(PackageHelper.isLauncher(mContext, mRunningApp)){
                index = mRecentApps.indexOf(getPreviousApp());
            }
            else{
                index = mRecentApps.indexOf(mRunningApp);
            }
            mRecentApps.add(index + 1, packageName);
        }
        // Once the list reaches eight entries, index 0 is dropped, so after each add it holds at
        // most seven.
        if(mRecentApps.size() == mMaxRecentApps){
            mRecentApps.remove(0);
        }
        mRunningApp = packageName;
    }

    public static RecentAppsManager i() {
        return Loader.INSTANCE;
    }

    public void clear() {
        mRecentApps.clear();
    }

    /**
     * Wraps from the end to index 0 and steps once more past a launcher when other entries exist:
     * [a,L,b] with a current gives b. An empty list returns the current app.
     */
    public String getNextApp(){
        String app = mRunningApp;
        if(mRecentApps.size() > 0){
            int index = mRecentApps.indexOf(mRunningApp) + 1;
            if(index >= mRecentApps.size()){
                index = 0;
            }
            app = mRecentApps.get(index);
            if(PackageHelper.isLauncher(mContext, app) && mRecentApps.size() > 1){
                if(++index >= mRecentApps.size()){
                    index = 0;
                }
                app = mRecentApps.get(index);
            }
        }
        return app;
    }

    /**
     * Mirror of getNextApp: it wraps from index 0 to the end and steps back once more past a
     * launcher.
     */
    public String getPreviousApp(){
        String app = mRunningApp;
        if(mRecentApps.size() > 0){
            int index = mRecentApps.indexOf(mRunningApp) - 1;
            if(index < 0){
                index = mRecentApps.size() - 1;
            }
            app = mRecentApps.get(index);
            if(PackageHelper.isLauncher(mContext, app) && mRecentApps.size() > 1){
                if(--index < 0){
                    index = mRecentApps.size() - 1;
                }
                app = mRecentApps.get(index);
            }
        }
        return app;
    }

    void loadDefault(){
        mRunningApp = "";
    }

    public String moveToNextApp(){
        mRunningApp = getNextApp();
        return mRunningApp;
    }

    public String moveToPreviousApp(){
        mRunningApp = getPreviousApp();
        return mRunningApp;
    }

    @Override
    public void onRunningAppChanged(String packageName) {
        addApp(packageName);
    }

    /**
     * Clears the history and registers with RunningAppsManager. Updates then arrive on that
     * manager's handler thread, and only after it has been started.
     */
    public void start(Context context){
        mContext = context;
        mRecentApps.clear();
        RunningAppsManager.i().addListener(this);
    }

    public void stop(){
        RunningAppsManager.i().removeListener(this);
    }

    private  static class Loader {
        private static final RecentAppsManager INSTANCE = new RecentAppsManager();
    }
}
