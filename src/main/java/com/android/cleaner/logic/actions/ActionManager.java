/*
 * Keeps at most one boost and one clean action alive. clean and boost stop any previous action of
 * the same kind, build a new one bound to this manager, and keep it only if its
 * execute(showResult) returns true; otherwise they return null. cancelActions, also reached
 * through release, stops both actions and forgets them. showResult brings MainActivity to the
 * front.
 */
package com.android.cleaner.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.cleaner.App;
import com.android.cleaner.MainActivity;
import com.android.cleaner.boost.BoostAction;
import com.android.cleaner.clean.CleanAction;
import com.android.cleaner.permission.OverlayPermission;
import com.android.taflib.helpers.LogHelper;

public class ActionManager {
    public static String TAG = "ActionManager";

    BoostAction mBoostAction;
    CleanAction mCleanAction;
    private Context mContext;

    public ActionManager() {
        mContext = App.getContext();
    }

    public Action boost(Context appContext, Context overlayViewContext, boolean showResult) {
        LogHelper.log(TAG, "boost");
        if (mBoostAction != null) {
            LogHelper.log(TAG, "boost != null");
            mBoostAction.stop();
        }
        mBoostAction = new BoostAction(appContext, overlayViewContext, this);
        if (mBoostAction.execute(showResult)) {
            return mBoostAction;
        }
        mBoostAction = null;
        return null;
    }

    public void cancelActions() {
        LogHelper.log(TAG, "cancelActions");
        if (mBoostAction != null) {
            mBoostAction.stop();
        }
        mBoostAction = null;
        if (mCleanAction != null) {
            mCleanAction.stop();
        }
        mCleanAction = null;
    }

    public Action clean(Context appContext, Context overlayViewContext, boolean showResult) {
        LogHelper.log(TAG, "clean");
        if (mCleanAction != null) {
            LogHelper.log(TAG, "clean != null");
            mCleanAction.stop();
        }
        mCleanAction = new CleanAction(appContext, overlayViewContext, this);
        if (mCleanAction.execute(showResult)) {
            return mCleanAction;
        }
        mCleanAction = null;
        return null;
    }

    public void release() {
        LogHelper.log(TAG, "release");
        cancelActions();
    }

    public void showResult() {
        LogHelper.log(TAG, "showResult");
        // On Android 10 and later nothing is launched unless overlay permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!OverlayPermission.hasOverlayPermissionGranted()) {
                return;
            }
        }
        Intent showMainIntent = new Intent(mContext, MainActivity.class);
        // NEW_TASK is needed when an activity is started from a context that is not an Activity.
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack instead of adding
        // another, and NO_HISTORY keeps it out of history once the user leaves it.
        showMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(showMainIntent);
    }
}
