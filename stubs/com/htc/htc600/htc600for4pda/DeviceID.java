package com.htc.htc600.htc600for4pda;

import android.os.Build;

/** Stand-in for an outside device-id helper that no registry serves: answers the maker's name. */
public class DeviceID {
   public static String DevicecID() {
      return Build.MANUFACTURER;
   }
}
