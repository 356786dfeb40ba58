package com.android.cleaner.model;

import android.graphics.drawable.Drawable;

/**
 * What a row of an app list shows: the app's package, label and icon.
 */
public class TargetAppEntry {
   /**
    * The references are set once at construction; nothing in this class changes them.
    */
   private final String mPackage;
   private final String mLabel;
   private final Drawable mIcon;

   public TargetAppEntry(String pkg, String label, Drawable icon) {
      mPackage = pkg;
      mLabel = label;
      mIcon = icon;
   }

   public String getPackage() {
      return mPackage;
   }

   public String getLabel() {
      return mLabel;
   }

   public Drawable getIcon() {
      return mIcon;
   }
}
