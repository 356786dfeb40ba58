package com.android.uitasks.forcestop;

import android.view.accessibility.AccessibilityNodeInfo;

import com.android.uitasks.R;
import com.android.uitasks.TResult;
import com.android.uitasks.TaskAction;
import com.android.uitasks.TaskStage;

/**
 * Action that presses OK in the force-stop dialog. The click alone counts as done: stopping
 * Settings itself closes its screen, so no later window would confirm it.
 */
public class ConfirmAction extends TaskAction {

    /* Strings */
    static String STRING_RES_OK ="dlg_ok";

    public ConfirmAction(TaskStage taskStage) {
        super(taskStage);
    }

    @Override
    protected TResult onExecute() {
        // The app's own button text is tried first, then Settings' own "dlg_ok" string, for
        // devices where the two differ.
        AccessibilityNodeInfo btn = findButtonByText(getString(R.string.ok_btn_text));
        if(btn == null) {
            btn = findButtonByText(getSettingsString(STRING_RES_OK));
        }

        // With no button found the dialog is not up yet, so the stage stays and this action is
        // tried again.
        TResult result = TResult.keepStage();
        if(btn != null) {
            performClick(btn);
            // Recycled after the click; the node is not used after that.
            btn.recycle();
            result = TResult.success();
        }
        return result;
    }
}
