package com.android.cleaner.permission;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build properties, read from /system/build.prop.
 */
public class BuildProperties {
   private final Properties mProperties = new Properties();

   private BuildProperties() throws IOException {
      // The stream is closed even when load throws. Any read failure reaches the caller of
      // newInstance as an IOException.
      try (InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
         mProperties.load(in);
      }
   }

   /**
    * Each call reads the file anew.
    */
   public static BuildProperties newInstance() throws IOException {
      return new BuildProperties();
   }

   public String getProperty(String key, String defaultValue) {
      return mProperties.getProperty(key, defaultValue);
   }
}
