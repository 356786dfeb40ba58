package com.android.cleaner.clean;

import android.os.Environment;
import android.os.StatFs;

/**
 * Figures of the internal storage, the data partition.
 */
public class StorageUtil {

   /**
    * Each call builds a new StatFs, so its figures are read at that moment.
    */
   private static StatFs getStatFs() {
      return new StatFs(Environment.getDataDirectory().getPath());
   }

   public static long getAvailableInternalStorageSizeInBytes() {
      return getStatFs().getAvailableBytes();
   }

   public static long getUsedInternalStorageSizeInBytes() {
      // One StatFs serves both figures, so total and available come from the same reading.
      StatFs statFs = getStatFs();
      return statFs.getTotalBytes() - statFs.getAvailableBytes();
   }

   /** 0-100. */
   public static int getUsedStoragePercent() {
      StatFs statFs = getStatFs();
      long total = statFs.getTotalBytes();
      // A total of zero answers 0 instead of dividing by zero. For example, 64 GB total with 16 GB
      // available gives 75.
      return total == 0 ? 0 : (int) ((total - statFs.getAvailableBytes()) * 100 / total);
   }
}
