package com.android.cleaner.utils;

/**
 * Implemented by screens that can refuse a back press.
 */
public interface BackNavInterface {

    /**
     * @return if back button pressing is allowed
     */
    public boolean allowBackPress();
}
