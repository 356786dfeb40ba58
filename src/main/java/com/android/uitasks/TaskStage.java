package com.android.uitasks;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of a UiTask: showUi opens it, and its actions then run in the order they were added,
 * each on the windows that follow, until the last one succeeds.
 */
public abstract class TaskStage {

    protected Context mContext;

    private UiTask mTask;

    private List<TaskAction> mActions = new ArrayList<>();

    private int mActionIndex;

    public TaskStage(UiTask task) {
        mTask = task;
        mContext = UiTaskLib.getContext();
    }

    protected void addAction(TaskAction action) {
        mActions.add(action);
    }

    public UiTask getTask() {
        return mTask;
    }

    /**
     * First launch of the stage's screen.
     */
    public abstract void showUi();

    /**
     * Brings the stage's screen back for a retry.
     */
    public abstract void reshowUi();

    /**
     * Back to the first action, since showUi and reshowUi open the stage's first screen.
     */
    void reset() {
        mActionIndex = 0;
    }

    /**
     * Runs the current action on root and moves to the next one after a success. Returns success
     * only once the last action has succeeded, keepStage while actions are left.
     */
    TResult execute(AccessibilityNodeInfo root) {
        TResult result = mActions.get(mActionIndex).execute(root);
        if (result == TResult.SUCCESS && ++mActionIndex < mActions.size()) {
            return TResult.keepStage();
        }
        return result;
    }
}
