/*
 * Carries an optional package string; the no-argument constructor leaves it as the empty string.
 */
package com.android.cleaner.events;

public class RunningAppsListChangedEvent {

    private String mPackage = "";

    public RunningAppsListChangedEvent() {
    }

    public RunningAppsListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
