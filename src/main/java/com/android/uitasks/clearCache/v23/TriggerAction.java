/*
 * Clicks the Clear cache button, run after OpenDetailAction has opened the storage screen. The
 * lookup tries this app's clear_cache_btn_text first, then the string of that name read through
 * getSettingsString. A click returns success; finding no button returns keepStage, so the stage
 * stays current.
 */
package com.android.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;
import com.android.uitasks.R;
import com.android.uitasks.TResult;
import com.android.uitasks.TaskAction;
import com.android.uitasks.TaskStage;

public class TriggerAction extends TaskAction {

    /* Debug */
    public static String TAG="TriggerAction";

    /* Strings */
    static String STRING_RES_CLEAR_CACHE ="clear_cache_btn_text";

    public TriggerAction(TaskStage taskStage) {
        super(taskStage);
    }

    @Override
    protected TResult onExecute() {
        String btnText = getString(R.string.clear_cache_btn_text);
        if(Gtaf.isDebug()) LogHelper.log(TAG, "btnText " + btnText);
        AccessibilityNodeInfo btn = findButtonByText(btnText);
        if(Gtaf.isDebug()) LogHelper.log(TAG, "btn " + btn);

        if(btn == null){
            // Reached only when the local label finds no button, for example when the device's
            // wording differs from this app's translation.
            String btnText2 = getSettingsString(STRING_RES_CLEAR_CACHE);
            if(Gtaf.isDebug()) LogHelper.log(TAG, "btnText2 " + btnText2);
            btn = findButtonByText(btnText2);
            if(Gtaf.isDebug()) LogHelper.log(TAG, "btn2 " + btn);
        }

        TResult result = TResult.keepStage();
        if(btn!=null) {
            performClick(btn);
            // The node is recycled after the click, so it must not be used after this line.
            btn.recycle();
            result = TResult.success();
        }

        return result;
    }
}
