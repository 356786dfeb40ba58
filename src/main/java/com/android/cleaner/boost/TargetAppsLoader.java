package com.android.cleaner.boost;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.android.cleaner.App;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.model.TargetAppEntry;
import com.android.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, off the UI thread, the boost's target list as rows: the exception list in close-all mode,
 * otherwise the custom list.
 */
public class TargetAppsLoader extends AsyncTaskLoader<List<TargetAppEntry>> {

   public TargetAppsLoader(Context context) {
      super(context);
   }

   @Override
   public List<TargetAppEntry> loadInBackground() {
      // Same choice as TargetAppsAdapter.remove, so a removed row is deleted from the list it came
      // from.
      return toEntries(getContext(), App.getBoostSettings().getCloseAll()
            ? BoostExceptionAppDB.getAll() : BoostCustomAppDB.getAll());
   }

   /** One row per stored app, with its label and icon. */
   public static List<TargetAppEntry> toEntries(Context context, List<AppEntity> apps) {
      List<TargetAppEntry> entries = new ArrayList<>();
      for (AppEntity app : apps) {
         String pkg = app.getPackage();
         entries.add(new TargetAppEntry(pkg, PackageHelper.getAppLabel(context, pkg),
               PackageHelper.getAppIcon(context, pkg)));
      }
      return entries;
   }
}
