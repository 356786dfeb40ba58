package com.android.cleaner.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.cleaner.boost.BoostAction;
import com.android.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a collection widget: the apps a boost would close, one label per row.
 */
public class WidgetDataProvider implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    /**
     * Starts empty, so getCount is 0 before the first onDataSetChanged.
     */
    private List<String> mApps = new ArrayList<>();

    public WidgetDataProvider(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public void onCreate() {
    }

    /**
     * Runs on a binder thread, so the list is read here rather than on the main thread.
     */
    @Override
    public void onDataSetChanged() {
        // The whole list is replaced, never modified in place.
        mApps = BoostAction.getAppsToClose(mContext);
    }

    @Override
    public void onDestroy() {
        mApps.clear();
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(mContext.getPackageName(), android.R.layout.simple_list_item_1);
        // The label is looked up when each row is built, so it follows the current label of the
        // app.
        row.setTextViewText(android.R.id.text1, PackageHelper.getAppLabel(mContext, mApps.get(position)));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null makes the widget show the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes; hence hasStableIds is
        // false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
