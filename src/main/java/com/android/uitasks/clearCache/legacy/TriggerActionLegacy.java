/*
 * Clicks the clear-cache button on the app details screen. The lookup tries this app's own string
 * first. If no button is found, it tries the string of the same resource name read through
 * getSettingsString. A click yields success; finding no button returns keepStage, so the stage
 * stays current.
 */
package com.android.uitasks.clearCache.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;
import com.android.uitasks.R;
import com.android.uitasks.TResult;
import com.android.uitasks.TaskAction;
import com.android.uitasks.TaskStage;

public class TriggerActionLegacy extends TaskAction {

    /* Debug */
    public static String TAG="TriggerActionLegacy";

    /* Strings */
    static String STRING_RES_CLEAR_CACHE ="clear_cache_btn_text";

    public TriggerActionLegacy(TaskStage taskStage) {
        super(taskStage);
    }

    @Override
    protected TResult onExecute() {
        String btnText = getString(R.string.clear_cache_btn_text);
        if(Gtaf.isDebug()) LogHelper.log(TAG, "btnText " + btnText);
        AccessibilityNodeInfo btn = findButtonByText(btnText);
        if(Gtaf.isDebug()) LogHelper.log(TAG, "btn " + btn);

        if(btn == null){
            // Runs only when the local label found nothing, for example when the locale's wording
            // differs from this app's translation.
            String btnText2 = getSettingsString(STRING_RES_CLEAR_CACHE);
            if(Gtaf.isDebug()) LogHelper.log(TAG, "btnText2 " + btnText2);
            btn = findButtonByText(btnText2);
            if(Gtaf.isDebug()) LogHelper.log(TAG, "btn2 " + btn);
        }

        TResult result = TResult.keepStage();
        if(btn!=null) {
            performClick(btn);
            // btn is recycled right after the click and must not be used past this point.
            btn.recycle();
            result = TResult.success();
        }

        return result;
    }
}
