/*
 * Base class for a cancellable unit of work owned by an ActionManager. execute calls the subclass
 * hook onExecute and marks the action running only when it returns true. stop clears that flag,
 * calls onStopped, drops anything queued on mHandler and wakes a thread blocked in
 * waitForCompletion. execute, isRunning, stop and the timed waitForCompletion all synchronize on
 * the action itself, so the running flag and the wait/notify pair share one monitor.
 */
package com.android.cleaner.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.android.cleaner.App;
import com.android.taflib.helpers.LogHelper;

public class Action {

    public static String TAG = "Action";

    protected ActionManager mActionManager;
    int ACTION_TIMEOUT_MILLIS = 20000;
    protected Context mContext = App.getLocalizedContext();
    protected Handler mHandler;
    protected int mTimeout;
    protected boolean mRunning = false;

    public Action(ActionManager actionManager) {
        mActionManager = actionManager;
        mTimeout = ACTION_TIMEOUT_MILLIS;
    }

    /**
     * Returns true at once if the action is already running. The Handler is bound to the calling
     * thread, so that thread needs a Looper; otherwise the exception is logged and false is
     * returned.
     */
    public synchronized boolean execute() {
        LogHelper.log(TAG, "execute " + mRunning);
        if (mRunning) {
            return true;
        }
        try {
            mHandler = new Handler();
            if (onExecute()) {
                mRunning = true;
                return true;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }

    public synchronized boolean isRunning() {
        LogHelper.log(TAG, "isRunning " + mRunning);
        return mRunning;
    }

    protected void onActionCompleted() {
        LogHelper.log(TAG, "onActionCompleted");
        stop();
    }

    protected boolean onExecute() {
        return false;
    }

    protected void onStopped() {
        LogHelper.log(TAG, "onStopped");
    }

    public synchronized void stop() {
        LogHelper.log(TAG, "stop start " + mRunning);
        if (!mRunning) {
            return;
        }
        mRunning = false;
        onStopped();
        mHandler.removeCallbacksAndMessages(null);
        notify();
        mActionManager = null;
        LogHelper.log(TAG, "stop end");
    }

    public void waitForCompletion() {
        waitForCompletion(mTimeout);
    }

    public synchronized void waitForCompletion(int timeOut) {
        LogHelper.log(TAG, "waitForCompletion start " + mRunning + " " + timeOut);
        if (!mRunning) {
            return;
        }
        long startTime = System.currentTimeMillis();
        try {
            // wait releases the monitor so stop can run, and returns on stop's notify or after
            // timeOut ms; a timeOut of 0 waits for notify only.
            wait(timeOut);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        LogHelper.log(TAG, "waitForCompletion end " + (endTime - startTime) + " ms");
    }
}
