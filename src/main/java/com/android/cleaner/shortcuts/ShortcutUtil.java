/*
 * Declares an empty public class; it has no members.
 */
package com.android.cleaner.shortcuts;

public class ShortcutUtil {
}
