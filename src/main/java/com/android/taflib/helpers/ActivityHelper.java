/*
 * Dismisses a showing dialog unless it belongs to an AppCompatActivity that is finishing; errors
 * are logged, not thrown.
 */
package com.android.taflib.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelper {
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                // The cast assumes the dialog's context is a ContextWrapper. Any other context
                // throws ClassCastException, which the catch logs, and the dialog stays shown.
                Context baseContext = ((ContextWrapper)dialog.getContext()).getBaseContext();
                if (baseContext instanceof AppCompatActivity) {
                    if (!((AppCompatActivity)baseContext).isFinishing()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            } catch (Exception exception) {
                LogHelper.logx(exception);
            }
        }
    }
}
