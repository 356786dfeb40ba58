/*
 * Immutable carrier of one package string, set only by its constructor.
 */
package com.android.cleaner.events;

public class CustomSettingsChangedEvent {

    private String mPackage = "";

    public CustomSettingsChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
