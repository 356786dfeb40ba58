/*
 * Groups default setting values as interface fields; Java makes each one implicitly public, static
 * and final, so these are compile-time constants.
 */
package com.android.cleaner.constants;

public interface DefaultPrefs {
    boolean ONE_SHAKE_WIDGET = false;
    int WIDGET_TRANSPARENCY = 90;
    int SCROLL_ACCELERATION = 27;
    int SCROLL_DECELERATION = 70;
    boolean INVERT_DIRECTION = false;
    int VERTICAL_SCROLLING_SPEED = 75;
    int HORIZONTAL_SCROLLING_SPEED = 40;
    boolean SCROLL_ACCELERATION_BY_VOLUME_BUTTONS = false;
    boolean AUTOSTART_SERVER_ON_APP_OPENING = false;
}
