/*
 * Immutable carrier of one package string, set by its constructor.
 */
package com.android.cleaner.events;

public class AppSelectedEvent {

    private String mPackage = "";

    public AppSelectedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
