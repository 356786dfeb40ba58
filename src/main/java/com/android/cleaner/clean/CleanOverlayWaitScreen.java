package com.android.cleaner.clean;

import android.content.Context;

import com.android.cleaner.R;
import com.android.cleaner.boost.BoostOverlayWaitScreen;

/**
 * Wait screen shown over Settings while the caches are cleared: the boost wait screen under the
 * clean title.
 */
public class CleanOverlayWaitScreen extends BoostOverlayWaitScreen {

    /**
     * Arguments are passed on in order: the UI context first, then the accessibility context.
     */
    public CleanOverlayWaitScreen(Context appContext, Context overlayViewContext) {
        super(appContext, overlayViewContext, R.string.wait_cleanTitle);
    }
}
