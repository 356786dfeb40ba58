/*
 * Opens the system app details screen for one package and drives it with TriggerActionLegacy, the
 * only action this stage adds. showUi and reshowUi send the same intent and differ only in flags.
 * showUi adds FLAG_ACTIVITY_CLEAR_TASK. reshowUi instead adds the bring-to-front, reorder-to-front
 * and launched-from-history flags.
 */
package com.android.uitasks.clearCache.legacy;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;
import com.android.uitasks.TaskStage;
import com.android.uitasks.UiTask;

public class MainStageLegacy extends TaskStage {

    /* Debug */
    public static String TAG="MainStageLegacy";

    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    private String mAppPackage;

    public MainStageLegacy(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        // The only action registered, so the clear-cache click is expected on the details screen
        // itself.
        addAction(new TriggerActionLegacy(this));
    }

    @Override
    public void reshowUi() {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if(Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme is how ACTION_APPLICATION_DETAILS_SETTINGS learns which app to
        // show.
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Each flag is a distinct bit, so adding them gives the same value as OR-ing them. Adding
        // one flag twice would not.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP
                + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                + Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which
        // is included above.
        mContext.startActivity(intent);
    }

    @Override
    public void showUi() {

        if(Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if(Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP
                + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

}
