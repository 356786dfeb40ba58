package com.android.uitasks.forcestop;

import com.android.uitasks.UiTask;

/**
 * Force-stops an app through its App info screen.
 */
public class ForceStopTask extends UiTask {

    /**
     * A single stage does both the press and the confirm.
     */
    public ForceStopTask(String packageName) {
        super(packageName);
        addStage(new MainStage(this, packageName));
    }
}
