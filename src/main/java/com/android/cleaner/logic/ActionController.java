/*
 * Singleton that refuses a new boost or clean while its running flag is set. A start call sets the
 * flag and asks ActionManager for the final action. A background thread then waits for that
 * action, clears the flag, releases the manager and calls ServerManager.stopActions. The run
 * counter lets a finished thread detect that a newer start happened and leave that run's state
 * alone. stop clears the flag and releases the manager at once.
 */
package com.android.cleaner.logic;

import android.content.Context;
import android.os.HandlerThread;

import com.android.cleaner.App;
import com.android.cleaner.logic.actions.Action;
import com.android.cleaner.logic.actions.ActionManager;
import com.android.taflib.helpers.LogHelper;

public class ActionController {

    public static String TAG = ActionController.class.getSimpleName();

    private boolean mRunning = false;
    /** Counts the starts, so a run's background thread can tell whether a newer one began. */
    private int mRun;
    private HandlerThread mThread;
    private Context mContext = App.getContext();
    static ActionController sInstance;
    ActionManager mActionManager;

    public static ActionController i() {
        synchronized (ActionController.class) {
            if (null == sInstance) {
                sInstance = new ActionController();
            }
            return sInstance;
        }
    }

    public ActionController() {
        LogHelper.log(TAG, "onCreate");

        mActionManager = new ActionManager();
    }

    private synchronized void setRunning(boolean running) {
        mRunning = running;
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    public synchronized boolean startBoostAction(final Context appContext, final Context overlayViewContext, boolean showResult) {

        LogHelper.log(TAG, "start " + mRunning);

        Action finalAction = null;

        // A boost request during an active run reports success without starting anything, whereas
        // startCleanAction returns false in the same case.
        if (mRunning)
            return true;

        mRunning = true;
        // Example: start A takes run 1, stop is called, start B takes run 2; when A's thread wakes
        // it sees 1 != 2 and exits without touching B's flag or manager.
        final int run = ++mRun;

        try {
            finalAction = mActionManager.boost(appContext, overlayViewContext, showResult);
        } catch (Exception e) {
            LogHelper.logx(e);
            // The flag is reset here because no background thread is started to reset it.
            mRunning = false;
            return false;
        }

        final Action endAction = finalAction;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // If stop already cleared the flag, the thread skips waiting and goes straight to
                // cleanup; a null action is likewise not waited on.
                if (mRunning && null != endAction) {
                    endAction.waitForCompletion();
                }
                // A later start owns the flag and the manager, so an older run leaves them alone.
                synchronized (ActionController.this) {
                    if (run != mRun)
                        return;
                    mRunning = false;
                    mActionManager.release();
                }
                System.gc();
                ServerManager.stopActions();
            }
        }).start();

        return true;
    }

    public synchronized boolean startCleanAction(final Context appContext, final Context overlayViewContext, boolean showResult) {

        LogHelper.log(TAG, "start " + mRunning);

        Action finalAction = null;

        // Unlike the boost path, a request during an active run returns false.
        if (mRunning)
            return false;

        mRunning = true;
        final int run = ++mRun;

        try {
            finalAction = mActionManager.clean(appContext, overlayViewContext, showResult);
        } catch (Exception e) {
            LogHelper.logx(e);
            // Reset here because no background thread exists for this failed start.
            mRunning = false;
            return false;
        }

        final Action endAction = finalAction;

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mRunning && null != endAction) {
                    endAction.waitForCompletion();
                }
                synchronized (ActionController.this) {
                    if (run != mRun)
                        return;
                    mRunning = false;
                    mActionManager.release();
                }
                ServerManager.stopActions();
            }
        }).start();

        return true;
    }

    /**
     * Does not bump mRun, so the current run's thread still matches, and once it wakes it also
     * releases the manager and calls stopActions.
     */
    public synchronized void stop() {
        LogHelper.log(TAG, "cancel");

        mRunning = false;
        mActionManager.release();
    }
}
