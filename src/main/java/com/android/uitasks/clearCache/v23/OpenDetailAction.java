/*
 * Clicks the Storage row on the app details screen. It first searches for this app's storage_label
 * text, then for the label read through getSettingsString. Each search is passed the view id
 * "android:id/title". A click returns success; otherwise the result is keepStage and the stage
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

public class OpenDetailAction extends TaskAction {

    /* Debug */
    public static String TAG="OpenDetailAction";

    /* Strings */
    static String STRING_RES_STORAGE ="storage_label";

    public OpenDetailAction(TaskStage taskStage) {
        super(taskStage);
    }

    @Override
    protected TResult onExecute() {

        if(Gtaf.isDebug()) LogHelper.log(TAG, "onExecute ");

        TResult result = TResult.keepStage();

        String text = getString(R.string.storage_label);
        if(Gtaf.isDebug()) LogHelper.log(TAG, "storageLabel text " + text);

        // The second argument is the view id "android:id/title", passed along with the label.
        AccessibilityNodeInfo panel = findClickablePanelByChildText(text, "android:id/title");

        if(Gtaf.isDebug()) LogHelper.log(TAG, "panel " + panel);

        // Fall back to the label taken from the Settings app
        if(panel == null) {
            String text2 = getSettingsString(STRING_RES_STORAGE);

            if(Gtaf.isDebug()) LogHelper.log(TAG, "storageLabel2 text " + text2);

            panel = findClickablePanelByChildText(text2, "android:id/title");

            if(Gtaf.isDebug()) LogHelper.log(TAG, "pane2 " + panel);
        }

        if(panel!=null) {
            // The panel is clicked before it is recycled; reversing the two steps would hand a
            // recycled node to performClick.
            performClick(panel);
            result = TResult.success();
            panel.recycle();
        }

        return result;
    }
}
