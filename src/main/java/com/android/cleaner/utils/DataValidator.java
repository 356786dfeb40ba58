/*
 * Validates user-entered text: null or blank input fails first, then the whole string must match
 * the Android Patterns regex.
 */
package com.android.cleaner.utils;

import android.util.Patterns;

public class DataValidator {

    /**
     * Whitespace-only strings count as unset.
     */
    public static boolean isSet(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValidMobile(String phone) {
        if (!isSet(phone)) {
            return false;
        }
        return Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isValidMail(String email) {
        if (!isSet(email)) {
            return false;
        }
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
