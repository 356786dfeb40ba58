/*
 * Carries an optional package string; the no-argument constructor leaves it as the empty string.
 */
package com.android.cleaner.events;

public class ExceptionListChangedEvent {

    private String mPackage = "";

    public ExceptionListChangedEvent() {
    }

    public ExceptionListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
