/*
 * Carries an optional package string; the no-argument constructor leaves it as the empty string.
 */
package com.android.cleaner.events;

public class CustomListChangedEvent {

    private String mPackage = "";

    public CustomListChangedEvent() {
    }

    public CustomListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
