package com.android.cleaner.events;

/*
Purpose: to restart app forcefully
 */

public class RestartAppEvent {

    public RestartAppEvent() {
    }

}
