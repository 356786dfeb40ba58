package com.android.cleaner.events;

// if extra parameter is present - it will always be package name of selected app, that
// changed it's settings - which has been changed
public class PerAppListChangedEvent {

    /**
     * Stays empty when the no-argument constructor is used, meaning no single app is named.
     */
    private String mPackage = "";

    public PerAppListChangedEvent() {
    }

    /**
     * A null pkg replaces the empty default, so getPackage can then return null.
     */
    public PerAppListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
