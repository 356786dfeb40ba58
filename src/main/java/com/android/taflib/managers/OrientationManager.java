package com.android.taflib.managers;

/**
 * Process-wide holder for screen orientation handling; Gtaf hands out its single instance.
 */
public class OrientationManager {
    private static OrientationManager sInstance;

    public static synchronized OrientationManager i() {
        if (sInstance == null)
            sInstance = new OrientationManager();
        return sInstance;
    }
}
