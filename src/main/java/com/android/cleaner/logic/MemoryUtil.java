package com.android.cleaner.logic;

import android.app.ActivityManager;
import android.content.Context;

import com.android.cleaner.App;

/**
 * RAM figures of the device, read fresh from the ActivityManager on each call.
 */
public class MemoryUtil {

   private static ActivityManager.MemoryInfo getMemoryInfo() {
      ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
      ((ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
      return info;
   }

   public static long getTotalMemoryInBytes() {
      return getMemoryInfo().totalMem;
   }

   public static long getAvailableMemoryInBytes() {
      return getMemoryInfo().availMem;
   }

   public static long getUsedMemoryInBytes() {
      // One MemoryInfo serves both figures, so they come from the same reading.
      ActivityManager.MemoryInfo info = getMemoryInfo();
      return info.totalMem - info.availMem;
   }

   /** 0-100. */
   public static int getUsedMemoryPercent() {
      ActivityManager.MemoryInfo info = getMemoryInfo();
      // A total of zero answers 0. The product is formed in long before dividing. For example, 4
      // GB total with 1 GB available gives 75.
      return info.totalMem == 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
   }
}
