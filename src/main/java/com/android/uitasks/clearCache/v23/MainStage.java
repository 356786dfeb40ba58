/*
 * Builds both launches from ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI for
 * mAppPackage. showUi starts a fresh task with FLAG_ACTIVITY_CLEAR_TASK. reshowUi drops that flag
 * and adds the bring-to-front, reorder-to-front and launched-from-history flags, so an existing
 * details activity is reused. Both include FLAG_ACTIVITY_NEW_TASK, which is required to start an
 * activity from a non-activity context.
 */
package com.android.uitasks.clearCache.v23;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;
import com.android.uitasks.TaskStage;
import com.android.uitasks.UiTask;

/**
 * Stage that opens the app details screen for mAppPackage and then runs OpenDetailAction to reach
 * the storage screen.
 * TriggerAction then clicks Clear cache there.
 */
public class MainStage extends TaskStage {

    /* Debug */
    public static String TAG="MainStage";

    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    private String mAppPackage;

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        // Actions are added in the order they must happen: the storage row must be opened before
        // the clear-cache button can appear.
        addAction(new OpenDetailAction(this));
        addAction(new TriggerAction(this));
    }

    @Override
    public void reshowUi() {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if(Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme selects which app's details screen opens.
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Each flag is a distinct bit, so the sum equals a bitwise OR. Listing a flag twice would
        // corrupt the value.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP
                + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                + Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    @Override
    public void showUi() {

        if(Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if(Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Like reshowUi's flags, but FLAG_ACTIVITY_CLEAR_TASK replaces the front-ordering flags so
        // the details screen starts in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP
                + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
