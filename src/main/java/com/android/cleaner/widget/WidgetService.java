/*
 * Gives the collection host a WidgetDataProvider built from this service and the binding intent.
 */
package com.android.cleaner.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetDataProvider(this, intent);
    }
}
