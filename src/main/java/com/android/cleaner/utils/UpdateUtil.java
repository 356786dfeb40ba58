/*
 * runUpdates receives the old and new version numbers and its body performs no work.
 */
package com.android.cleaner.utils;

public class UpdateUtil {

    public static void runUpdates(int oldVersion, int newVersion) {
    }

}
