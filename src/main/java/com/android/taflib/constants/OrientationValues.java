/*
 * String codes for the orientations; BOTH joins the horizontal and vertical codes.
 */
package com.android.taflib.constants;

public interface OrientationValues {
    String BOTH = "hv";
    String HORIZONTAL = "h";
    String VERTICAL = "v";
}
