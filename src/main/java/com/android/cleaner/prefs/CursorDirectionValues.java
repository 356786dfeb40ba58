package com.android.cleaner.prefs;

/*
 * A set of possible values for the persistent preference CURSOR_DIRECTION
 */

public interface CursorDirectionValues {
    // A set of possible values
    static final String RIGHT_LEFT = "rl";
    /**
     * Stored preference values; changing these strings breaks values already saved.
     */
    static final String LEFT_RIGHT = "lr";
}
