package com.android.taflib.helpers;

/**
 * Small language helpers: sleeping without a checked exception, safe number parsing and bounds.
 */
public class LangHelper {

    /** Sleeps on the calling thread; an interrupt ends the sleep early and is kept on the thread. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Parses an int, answering 0 for text that is not a number. */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static <T extends Comparable<T>> T clamp(T value, T min, T max) {
        if (value.compareTo(min) < 0) return min;
        if (value.compareTo(max) > 0) return max;
        return value;
    }

    public static <T extends Comparable<T>> T max(T[] values) {
        T max = values[0];
        for (T value : values)
            if (value.compareTo(max) > 0) max = value;
        return max;
    }
}
