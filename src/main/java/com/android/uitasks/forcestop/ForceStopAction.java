package com.android.uitasks.forcestop;

import android.view.accessibility.AccessibilityNodeInfo;

import com.android.uitasks.R;
import com.android.uitasks.TResult;
import com.android.uitasks.TaskAction;
import com.android.uitasks.TaskStage;

/**
 * Action that presses Force stop on the app details screen.
 */
public class ForceStopAction extends TaskAction {

    /* Strings */
    static String STRING_RES_FORCE_STOP ="force_stop";

    public ForceStopAction(TaskStage taskStage) {
        super(taskStage);
    }

    @Override
    protected TResult onExecute() {
        // The app's own text is tried first, then Settings' "force_stop" string.
        AccessibilityNodeInfo btn = findButtonByText(getString(R.string.force_stop_btn_text));
        if(btn == null) {
            btn = findButtonByText(getSettingsString(STRING_RES_FORCE_STOP));
        }

        // Button not found: the screen is not ready, so the stage stays and this runs again.
        TResult result = TResult.keepStage();
        if(btn != null) {
            // A disabled button means the app is already stopped, and no dialog follows.
            if(btn.isEnabled()) {
                performClick(btn);
                result = TResult.success();
            } else {
                // Ends the task here, so ConfirmAction never looks for a dialog that will not
                // come.
                result = TResult.finishTask();
            }
            // Recycled in both branches, after the last use of the node.
            btn.recycle();
        }
        return result;
    }
}
