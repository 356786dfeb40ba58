package com.android.uitasks.forcestop;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;
import com.android.uitasks.TaskStage;
import com.android.uitasks.UiTask;

/**
 * Stage that opens the app details screen for mAppPackage, presses Force stop and confirms the
 * dialog.
 */
public class MainStage extends TaskStage {

    /* Debug */
    public static String TAG="ForceStopMainStage";

    private String mAppPackage;

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        // Order matters: the Force stop press must come before the dialog's OK.
        addAction(new ForceStopAction(this));
        addAction(new ConfirmAction(this));
    }

    /**
     * Brings an existing details screen to the front rather than clearing its task, for a retry
     * while Settings is already open.
     */
    @Override
    public void reshowUi() {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // NEW_TASK is set because this context need not be an Activity.
        mContext.startActivity(intent);
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts Settings in an empty task, so screens left from an
     * earlier run cannot be where the actions look.
     */
    @Override
    public void showUi() {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "showUi id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
