package com.android.uitasks;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs a chain of UiTasks one after another on its own thread. The app's accessibility service
 * hands each window's node tree to onAccessibilityEvent, and the current action of the current
 * stage works on it. A stage that doesn't finish in time is shown again through reshowUi, and
 * fails after MAX_RETRIES retries.
 */
public class UiTaskManager {

    /* Debug */
    public static String TAG = "UiTaskManager";

    static final long STAGE_TIMEOUT = 6000;

    static final int MAX_RETRIES = 2;

    /**
     * Called on the manager's thread.
     */
    public interface TaskListener {
        /**
         * A task ended; progress is the fraction of the chain done.
         */
        void onTaskCompleted(String packageName, float progress, boolean success);

        /**
         * The chain ended, after the last task or the first failure when the chain stops on
         * errors.
         */
        void onTasksCompleted(boolean success, List<UiTask> tasks);

        /**
         * Another app's window came up while a stage waited for Settings.
         */
        void onAppLockDetected(String packageName);
    }

    private HandlerThread mThread;
    private Handler mHandler;

    private Set<String> mIgnoredApps = new CopyOnWriteArraySet<>();
    private boolean mContinueOnError;
    private volatile boolean mRunning;

    private List<UiTask> mTasks;
    private TaskListener mListener;
    private int mTaskIndex;
    private int mStageIndex;
    private TaskStage mStage;
    private int mRetries;
    private boolean mAllOk;
    private boolean mLockReported;

    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mStage == null) return;
            LogHelper.log(TAG, "stage timeout, retries " + mRetries);
            if (mRetries < MAX_RETRIES) {
                mRetries++;
                showStage(true);
            } else {
                taskDone(false);
            }
        }
    };

    public UiTaskManager() {
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setContinueTaskChainOnError(boolean continueOnError) {
        mContinueOnError = continueOnError;
    }

    /**
     * Windows of this package are left alone.
     */
    public void addIgnoredApp(String packageName) {
        mIgnoredApps.add(packageName);
    }

    /**
     * Starts the chain; a running one is stopped first.
     */
    public void execute(List<UiTask> tasks, TaskListener listener) {
        stop();
        final List<UiTask> chain = new ArrayList<>(tasks);
        final TaskListener l = listener;
        mRunning = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTasks = chain;
                mListener = l;
                mAllOk = true;
                startTask(0);
            }
        });
    }

    /**
     * Hands on the node tree of a window that came up; the manager owns and recycles it.
     */
    public void onAccessibilityEvent(final AccessibilityNodeInfo root) {
        boolean posted = mRunning && mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onWindow(root);
                } finally {
                    root.recycle();
                }
            }
        });
        if (!posted) root.recycle();
    }

    /**
     * Ends the chain with no further callbacks.
     */
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops and ends the manager's thread.
     */
    public void release() {
        stop();
        mThread.quit();
    }

    private void onWindow(AccessibilityNodeInfo root) {
        CharSequence pkg = root.getPackageName();
        if (!mRunning || mStage == null || pkg == null || mIgnoredApps.contains(pkg.toString())) return;

        if (!UiTaskUtil.PACKAGE_SETTINGS.equals(pkg.toString())) {
            // A system window (com.android.systemui, launcher) is no lock; the stage times out if
            // Settings never comes back.
            if (!mLockReported && !pkg.toString().startsWith(UiTaskUtil.PACKAGE_SYSTEM)) {
                mLockReported = true;
                mListener.onAppLockDetected(pkg.toString());
            }
            return;
        }

        TResult result = mStage.execute(root);
        if (result == TResult.SUCCESS) {
            startStage(mStageIndex + 1);
        } else if (result == TResult.FAIL) {
            taskDone(false);
        } else if (result == TResult.FINISH_TASK) {
            taskDone(true);
        }
    }

    private void startTask(int index) {
        mTaskIndex = index;
        if (index == mTasks.size()) {
            mRunning = false;
            mListener.onTasksCompleted(mAllOk, mTasks);
            return;
        }
        mLockReported = false;
        startStage(0);
    }

    private void startStage(int index) {
        List<TaskStage> stages = mTasks.get(mTaskIndex).getStages();
        if (index == stages.size()) {
            taskDone(true);
            return;
        }
        mStageIndex = index;
        mStage = stages.get(index);
        mRetries = 0;
        showStage(false);
    }

    private void showStage(boolean again) {
        mStage.reset();
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, STAGE_TIMEOUT);
        try {
            if (again) mStage.reshowUi();
            else mStage.showUi();
        } catch (RuntimeException e) {
            LogHelper.logx(e);
            taskDone(false);
        }
    }

    private void taskDone(boolean ok) {
        mHandler.removeCallbacks(mTimeout);
        mStage = null;
        mAllOk &= ok;
        mListener.onTaskCompleted(mTasks.get(mTaskIndex).getId(), (mTaskIndex + 1) / (float) mTasks.size(), ok);
        if (!mRunning) return;
        if (ok || mContinueOnError) {
            startTask(mTaskIndex + 1);
        } else {
            mRunning = false;
            mListener.onTasksCompleted(false, mTasks);
        }
    }
}
