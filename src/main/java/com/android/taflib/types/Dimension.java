package com.android.taflib.types;

/**
 * Mutable width/height pair of ints; the int twin of DimensionF.
 */
public class Dimension {
    public int width;
    public int height;
}
