/*
 * Hands out increasing int ids, starting at 1, under the class lock.
 */
package com.android.cleaner.utils;

public class AppUtil {

    static int sIntId;

    public static int nextInt() {
        synchronized (AppUtil.class) {
            return ++sIntId;
        }
    }
}
