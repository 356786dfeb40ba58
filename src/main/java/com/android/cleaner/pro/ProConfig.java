package com.android.cleaner.pro;

public final class ProConfig {

    /**
     * Product identifier of the one-time PRO purchase.
     */
    public static final String SKU_PRO = "com.android.cleaner.permanent.pro";
    // Licensing public key of the app on Google Play
    public static final String GOOGLE_PLAY_KEY =
            "YOUR_GOOGLE_PLAY_LICENSE_KEY";
}
