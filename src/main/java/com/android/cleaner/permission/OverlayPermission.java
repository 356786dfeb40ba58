package com.android.cleaner.permission;

import android.os.Build;
import android.provider.Settings;

import com.android.cleaner.App;

/**
 * The permission to draw over other apps, which the wait screens need; granted at install below
 * API 23.
 */
public class OverlayPermission {

   public static boolean hasOverlayPermissionGranted() {
      // Settings.canDrawOverlays exists only from API 23, so the version check has to come first.
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(App.getContext());
   }
}
