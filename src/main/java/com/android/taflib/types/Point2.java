/*
 * Mutable integer point with copy and conversion to android.graphics.Point, plus parsing from and
 * formatting to text such as "640x480".
 */
package com.android.taflib.types;

import android.graphics.Point;

import com.android.taflib.helpers.LangHelper;

public class Point2 {

    /**
     * Public and not final, so changing it changes how fromString splits its input; String.split
     * treats it as a regular expression.
     */
    public static String PARSE_SEPARATOR = "x";

	public int x;
    public int y;

    public Point2() {
        this.x = 0;
        this.y = 0;
    }
    
    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    public Point2(Point2 p) {
        this.x = p.x;
        this.y = p.y;
    }

    public static Point2 fromString(String str) {
        return parse(str, PARSE_SEPARATOR);
    }

    public static Point2 parse(String str, String separator) {
        String[] split = str.split(separator);
        // Input with no separator gives one part and returns null; any parts after the second are
        // ignored, so "640x480x2" parses as (640, 480).
        if (split.length < 2) return null;
        int x = LangHelper.toInt(split[0]);
        int y = LangHelper.toInt(split[1]);

        return new Point2(x, y);
    }

    public boolean equals(Point2 point2) {
        return this.x == point2.x && this.y == point2.y;
    }

    public void from(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    public boolean isZero() {
        return this.x == 0 && this.y == 0;
    }

    public Point toPoint() {
        return new Point(x, y);
    }

    @Override
    public String toString() {
        // Writes a literal "x" rather than PARSE_SEPARATOR, so fromString reads this text back
        // only while the separator is "x".
        return x + "x" + y;
    }
}
