/*
 * Finds where two strings start to differ and returns the differing tail of the second.
 */
package com.android.cleaner.utils;

public class StringUtil {

    static String EMPTY = "";
    static int INDEX_NOT_FOUND = -1;

    /**
     * Compares two Strings, and returns the portion where they differ.
     * If the two Strings are equal, returns the empty string ""
     */
    public static String difference(String prefixStr, String fullStr) {
        // A null side returns the other one unchanged, which may itself be null.
        if (prefixStr == null) {
            return fullStr;
        }
        if (fullStr == null) {
            return prefixStr;
        }
        // E.g. prefix "abc" and full "abxyz" give index 2 and return "xyz"; for "abc" and "ab" the
        // index is 2, full's length, so the result is empty.
        int at = indexOfDifference(prefixStr, fullStr);
        if (at == INDEX_NOT_FOUND) {
            return EMPTY;
        }
        return fullStr.substring(at);
    }

    /**
     * Returns -1 for the same reference or equal content, 0 when exactly one is null, otherwise
     * the first mismatching index, or the shorter length when one is a prefix of the other.
     */
    public static int indexOfDifference(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return INDEX_NOT_FOUND;
        }
        if (cs1 == null || cs2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                break;
            }
        }
        if (i < cs2.length() || i < cs1.length()) {
            return i;
        }
        return INDEX_NOT_FOUND;
    }


}
