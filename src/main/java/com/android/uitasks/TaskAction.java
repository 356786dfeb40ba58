package com.android.uitasks;

import android.view.accessibility.AccessibilityNodeInfo;

import com.android.taflib.helpers.LocaleHelper;
import com.android.taflib.helpers.LogHelper;

/**
 * One step of a TaskStage: onExecute looks for its target in the current window's node tree and
 * clicks it.
 */
public abstract class TaskAction {

    protected TaskStage mStage;

    private AccessibilityNodeInfo mRoot;

    public TaskAction(TaskStage stage) {
        mStage = stage;
    }

    protected abstract TResult onExecute();

    /**
     * Runs onExecute on root. An exception counts as a failure.
     */
    TResult execute(AccessibilityNodeInfo root) {
        mRoot = root;
        try {
            return onExecute();
        } catch (RuntimeException e) {
            LogHelper.logx(e);
            return TResult.fail();
        } finally {
            mRoot = null;
        }
    }

    /**
     * One of the library's own labels.
     */
    public String getString(int resId) {
        return UiTaskUtil.getLocalizedResources(UiTaskLib.getContext(), LocaleHelper.getLocale()).getString(resId);
    }

    /**
     * The Settings app's string of that resource name.
     */
    public String getSettingsString(String resName) {
        return UiTaskUtil.getString(resName, UiTaskUtil.PACKAGE_SETTINGS);
    }

    /**
     * The caller owns and recycles the node.
     */
    public AccessibilityNodeInfo findButtonByText(String text) {
        return UiTaskUtil.findButtonByText(mRoot, text);
    }

    /**
     * The clickable parent of the node with that text and view id. The caller owns and recycles
     * it.
     */
    public AccessibilityNodeInfo findClickablePanelByChildText(String text, String viewIdResName) {
        return UiTaskUtil.findClickablePanelByChildTextAndResourceName(mRoot, text, viewIdResName);
    }

    public boolean performClick(AccessibilityNodeInfo node) {
        return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
