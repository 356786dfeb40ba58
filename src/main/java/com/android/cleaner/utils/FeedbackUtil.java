/*
 * Plays a 25 ms vibration as feedback; any failure, such as a null vibrator service, is logged and
 * swallowed.
 */
package com.android.cleaner.utils;

import android.content.Context;
import android.os.Vibrator;

import com.android.taflib.helpers.LogHelper;

public class FeedbackUtil {


    public static void vibrate(Context context) {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            v.vibrate(25);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
