package com.android.uitasks.clearCache;

import com.android.taflib.helpers.ApiHelper;
import com.android.uitasks.UiTask;
import com.android.uitasks.clearCache.legacy.MainStageLegacy;
import com.android.uitasks.clearCache.v23.MainStage;

/**
 * Clears an app's cache through its App info screen: from Marshmallow on through its Storage
 * screen, before that with the button on App info itself.
 */
public class ClearCacheTask extends UiTask {

    /**
     * One stage only, chosen once here by API level.
     */
    public ClearCacheTask(String packageName) {
        super(packageName);
        if (ApiHelper.isFromMarshmallow()) {
            addStage(new MainStage(this, packageName));
        } else {
            addStage(new MainStageLegacy(this, packageName));
        }
    }
}
