package com.android.cleaner.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.android.cleaner.App;

/**
 * Usage access, which reading other apps' cache sizes needs from API 26.
 */
public class PermissionManager {

   public static boolean hasUsageStatsPermissionGranted() {
      Context context = App.getContext();
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      // Only MODE_ALLOWED counts as granted. MODE_DEFAULT and every other mode read as not
      // granted.
      return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
            context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
   }
}
