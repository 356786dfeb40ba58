/*
 * Integer codes for the four sides, numbered clockwise from TOP = 1.
 */
package com.android.taflib.constants;

public interface Directions {
    int BOTTOM = 3;
    int LEFT = 4;
    int RIGHT = 2;
    int TOP = 1;
}
