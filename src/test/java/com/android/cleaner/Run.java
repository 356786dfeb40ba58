package com.android.cleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here; not a test, and left out of the test command.
 * mvn -q test -Dtest=Run [-Dactivity=com.android.cleaner.ui.SettingsActivity]
 * Starts the manifest's launcher activity (or the one named), writes target/screen.png and prints
 * the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class Run {
   @Test
   public void run() throws Exception {
      Context ctx = RuntimeEnvironment.getApplication();
      simulateDevice(ctx);
      // An empty or missing property means the launcher activity.
      String name = System.getProperty("activity", "");
      Intent intent = name.isEmpty() ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
            : new Intent().setClassName(ctx, name);
      @SuppressWarnings("unchecked")
      Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
      // 50 rounds of idle plus a 20 ms sleep, about 1 s.
      for (int i = 0; i < 50; i++) {
         // Lets the screen's background reads finish.
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(20);
      }
      View root = activity.getWindow().getDecorView();
      // The qualifiers give a 400 × 800 dp screen at xhdpi, 2 px per dp, which sets the bitmap
      // size.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      // The path is relative to the working directory, so target must already exist there.
      try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
         // PNG is lossless, so the quality of 100 is ignored.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Started " + cls.getName() + "; screenshot in target/screen.png");
      printTexts(root);
   }

   /** A device with some RAM and storage in use and a few apps installed. */
   private static void simulateDevice(Context ctx) {
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      // 4096 MiB total and 1536 MiB available.
      memory.totalMem = 4096L << 20;
      memory.availMem = 1536L << 20;
      shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
      // 8,000,000 blocks in all with 3,000,000 free and available, so 5,000,000 are in use.
      ShadowStatFs.registerStats(Environment.getDataDirectory(), 8_000_000, 3_000_000, 3_000_000);
      for (String name : new String[]{"mail", "maps", "music"}) {
         PackageInfo info = new PackageInfo();
         info.packageName = "com.example." + name;
         info.applicationInfo = new ApplicationInfo();
         info.applicationInfo.packageName = info.packageName;
         info.applicationInfo.enabled = true;
         shadowOf(ctx.getPackageManager()).installPackage(info);
      }
   }

   private static void printTexts(View view) {
      // Hidden views and their whole subtrees are skipped.
      if (!view.isShown())
         return;
      if (view instanceof TextView && ((TextView) view).getText().length() > 0)
         System.out.println("  " + ((TextView) view).getText());
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            printTexts(((ViewGroup) view).getChildAt(i));
   }
}
