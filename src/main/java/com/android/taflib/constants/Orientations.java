/*
 * Integer codes for the two orders: left-to-right 1, right-to-left 0.
 */
package com.android.taflib.constants;

public interface Orientations {
    int LEFT_TO_RIGHT = 1;
    int RIGHT_TO_LEFT = 0;
}
