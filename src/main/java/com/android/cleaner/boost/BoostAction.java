package com.android.cleaner.boost;

import android.content.Context;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.logic.AppService;
import com.android.cleaner.logic.SystemUtil;
import com.android.cleaner.logic.actions.Action;
import com.android.cleaner.logic.actions.ActionManager;
import com.android.taflib.helpers.LangHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MsgHelper;
import com.android.uitasks.UiTask;
import com.android.uitasks.UiTaskManager;
import com.android.uitasks.UiTaskOverlay;
import com.android.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Force-stops the selected apps one after another behind a wait overlay. Settings is always
 * stopped last, and apps still running afterwards are recorded.
 */
public class BoostAction extends Action {

    public  static String TAG = "BoostAction";

    public  static String SETTINGS_PACKAGE = "com.android.settings";

    List<String> mApps;

    UiTaskManager mUiTaskManager;

    BoostOverlayWaitScreen mOverlayWaitScreen;

    boolean mShowResult;

    List<String> mClosedApps;

    List<String> mPersistentApps;

    public BoostAction(Context uiContext, Context accessibilityContext, ActionManager actionManager){
        super(actionManager);
        mContext = uiContext;

        // Copy-on-write lists allow the callbacks to read and add without locking.
        mApps = new CopyOnWriteArrayList<>();

        mOverlayWaitScreen = new BoostOverlayWaitScreen(uiContext, accessibilityContext);

        // Timeout value used by the base Action.
        mTimeout = 3500010;

        mShowResult =false;

        mClosedApps = new CopyOnWriteArrayList<>();

        mPersistentApps = new CopyOnWriteArrayList<>();
    }

    /**
     * In close-all mode, takes user and/or system apps and then removes exceptions. Otherwise,
     * takes custom apps that match the enabled categories and aren't already stopped. Settings is
     * always removed because startTasks adds it at the end.
     */
    public static  List<String> getAppsToClose(Context ctx) {
        List<String> ret = new ArrayList<>();

        if (App.getBoostSettings().getCloseAll()) {

            if (App.getBoostSettings().getCloseUserApps()) {
                List<String> userApps = SystemUtil.getUserApps(ctx, false);
                ret.addAll(userApps);
            }

            if (App.getBoostSettings().getCloseSystemApps()) {
                List<String> systemApps = SystemUtil.getSystemApps(ctx, false);
                ret.addAll(systemApps);
            }

            List<AppEntity> exceptionApps = BoostExceptionAppDB.getAll();

            // remove(Object) drops only the first match, so a package that appears twice in the
            // list keeps one copy.
            for (AppEntity app : exceptionApps) {
                ret.remove(app.getPackage());
            }
        } else {
            List<AppEntity> customApps = BoostCustomAppDB.getAll();
            for (AppEntity app : customApps) {
                if ( (SystemUtil.isSystemApp(app.getPackage()) && !BoostSettingsHelper.i().getCloseSystemApps()) ||
                        (!SystemUtil.isSystemApp(app.getPackage()) && !BoostSettingsHelper.i().getCloseUserApps()))
                    continue;

                if (!SystemUtil.isAppStopped(app.getPackage()))
                    ret.add(app.getPackage());
            }
        }
        ret.remove(SETTINGS_PACKAGE);
        return ret;
    }

    private boolean start() {
        LogHelper.log(TAG, "start ");

        try{

            // A new manager is made on every start, so the isRunning check below applies to this
            // fresh instance.
            mUiTaskManager = new UiTaskManager();

            if (mUiTaskManager.isRunning()){
                mUiTaskManager.stop();
            }

            // Old listeners are removed so an earlier run's callbacks can't fire into this one.
            mOverlayWaitScreen.removeAllListeners();

            if (mOverlayWaitScreen.isShown()){
                mOverlayWaitScreen.hide();
            }

            loadAppList(mContext);
            mClosedApps.clear();
            mPersistentApps.clear();

            // Nothing to close ends the action with a message that depends on the mode, and the
            // overlay is never shown.
            if (mApps.isEmpty()){
                if (App.getBoostSettings().getCloseAll()){
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_noRunningApps));
                }else{
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_selectedAppsAreClosed));
                }
                return false;
            }

            mOverlayWaitScreen.addListener(new UiTaskOverlay.Listener() {
                @Override
                public void onCloseClicked() {
                    LogHelper.log(TAG, "onCloseClicked ");
                    onCloseOverlay(true);
                }

                @Override
                public void onHidden() {

                }

                @Override
                public void onPreHide() {
                    LogHelper.log(TAG, "onPreHide ");
                    // Hiding or failing to show the overlay ends the action, so it can't stay
                    // running with no screen.
                    if (isRunning())
                        onActionCompleted();
                }

                @Override
                public void onPreShow() {

                }

                @Override
                public void onShowFailed() {
                    LogHelper.log(TAG, "onShowFailed ");
                    if(isRunning())
                        onActionCompleted();
                }

                @Override
                public void onShown() {

                    LogHelper.log(TAG, "onShown ");
                    // Tasks start only once the overlay is visible.
                    if(isRunning())
                        startTasks();
                }
            });

            mOverlayWaitScreen.show();

            return true;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }

    /**
     * showResult is stored before super.execute(), since that may call start and later callbacks
     * read it.
     */
    public synchronized boolean execute(boolean showResult){
        mShowResult =showResult;

        return super.execute();
    }

    public void loadAppList(Context ctx){

        // Clears the old list, then replaces it with a new ArrayList from getAppsToClose.
        mApps.clear();
        mApps = getAppsToClose(ctx);

    }

    void onCloseOverlay(boolean force){

        LogHelper.log(TAG, "onCloseOverlay ");

        // Runs on the handler. The isRunning check makes repeated close requests (user tap and
        // task completion) finish the action only once.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if(!isRunning())
                    return;

                try{

                    stopTasks();

                    System.gc();

                    // Hiding waits 500 ms, or 1000 ms when a result screen is shown, so the result
                    // screen comes up before the overlay goes.
                    int  delay = 500;

                    if(mShowResult){
                        mActionManager.showResult();
                        delay = 1000;
                    }

                    mHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {

                            if (isRunning() && mOverlayWaitScreen.isShown()){
                                mOverlayWaitScreen.hide();
                            }
                            onActionCompleted();

                        }
                    }, delay);

                } catch (Exception e) {
                    // On any error the action is still completed so it can't stay running.
                    LogHelper.logx(e);
                    onActionCompleted();
                }
            }
        });

    }

    @Override
    protected boolean onExecute() {
        return start();
    }

    @Override
    protected void onStopped() {
        LogHelper.log(TAG, "onStopped");
        if (mOverlayWaitScreen.isShown()){
            stopTasks();
            mOverlayWaitScreen.hide();
        }
        AppService.disableUiTasking();
        // Assumes start created mUiTaskManager; it is released and cleared here.
        mUiTaskManager.release();
        mUiTaskManager = null;
    }

    void startTasks(){

        AppService.enableUiTasking(mUiTaskManager);

        List<UiTask> tasks = new ArrayList<>();

        for (String app : mApps){
            LogHelper.log(TAG, "mApps app " + app);

            tasks.add(new ForceStopTask(app));
        }

        // Settings is stopped last to close the screen left open by the force-stop tasks
        tasks.add(new ForceStopTask(SETTINGS_PACKAGE));

        // Errors continue the chain, so one app that can't be stopped doesn't skip the rest.
        mUiTaskManager.setContinueTaskChainOnError(true);
        // This app is ignored by the task manager so it doesn't act on itself.
        mUiTaskManager.addIgnoredApp(mContext.getPackageName());
        mUiTaskManager.execute(tasks, new UiTaskManager.TaskListener(){

            @Override
            public void onAppLockDetected(String s) {

            }

            @Override
            public void onTaskCompleted(String pack, float progress, boolean done) {
                // The Settings task still moves the progress, but with a null name, and Settings
                // is not counted as a closed app.
                if (SETTINGS_PACKAGE.equalsIgnoreCase(pack)){
                    pack = null;
                }else{
                    mClosedApps.add(pack);
                }
                mOverlayWaitScreen.updateProgress(progress, pack);
            }

            @Override
            public void onTasksCompleted(boolean success, List<UiTask> uiTasks) {

                // A short pause before checking which closed apps are still running, so stops that
                // are under way can finish.
                LangHelper.sleep(300);

                for (String pack : mClosedApps){
                    if(!SystemUtil.isAppStopped(pack)){
                        mPersistentApps.add(pack);
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCloseOverlay(false);
                    }
                });
            }
        });
    }

    void stopTasks(){

        LogHelper.log(TAG, "stopTasks ");

        mOverlayWaitScreen.removeAllListeners();
    }
}
