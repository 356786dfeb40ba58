package com.android.cleaner.clean;

import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cleaner.App;
import com.android.cleaner.AppTestBase;
import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.vending.billing.StoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CleanFragmentTest extends AppTestBase {
   /**
    * Decimal megabyte, so the caches of 4, 5 and 6 MB add up to round figures such as the 9 * MB
    * the screen shows for the two user apps.
    */
   static final long MB = 1000000;
   MainActivity a;
   /**
    * Stats are registered under this UUID and the volume's fs UUID is set from it; if the two
    * differed, no app would report a cache.
    */
   UUID volume = UUID.randomUUID();

   /** Two user apps and a launchable system app, each with 4, 5 and 6 MB of cache on one volume. */
   @Before
   public void installApps() {
      StorageVolume data = new StorageVolumeBuilder("data", Environment.getDataDirectory(), "Internal",
            Process.myUserHandle(), Environment.MEDIA_MOUNTED).setFsUuid(volume.toString()).build();
      shadowOf((StorageManager) context().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(data);
      installApp("com.example.one", false);
      installApp("com.example.two", false);
      installApp("com.example.sys", true);
      // The launcher activity and the icon make the system app launchable, so it can be listed
      // among the system apps.
      ResolveInfo launcher = new ResolveInfo();
      launcher.activityInfo = new ActivityInfo();
      launcher.activityInfo.packageName = "com.example.sys";
      launcher.activityInfo.name = "Main";
      shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.sys"), launcher);
      shadowOf(context().getPackageManager()).setApplicationIcon("com.example.sys", new ColorDrawable());
      cache("com.example.one", 4 * MB);
      cache("com.example.two", 5 * MB);
      cache("com.example.sys", 6 * MB);
   }

   private void cache(String pkg, long bytes) {
      // StorageStats has no public constructor, so it is built by reflection; cacheBytes is the
      // only field these reads depend on.
      StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
      ReflectionHelpers.setField(stats, "cacheBytes", bytes);
      shadowOf((StorageStatsManager) context().getSystemService(Context.STORAGE_STATS_SERVICE))
            .addStorageStats(volume, pkg, Process.myUserHandle(), stats);
   }

   private String text(int id) {
      return ((TextView) a.findViewById(id)).getText().toString();
   }

   /** The caches as CleanAction reads them first, once read. */
   private static CacheReader read() throws Exception {
      // One-slot array so the listener can hand back the reader; null means the read has not
      // completed yet.
      CacheReader[] done = {null};
      ReadCacheTask task = new ReadCacheTask(new Handler(Looper.getMainLooper()));
      task.setListener(new ReadCacheTask.Listener() {
         public void onReadCachePreStart(int appsCount) { }

         public void onReadCacheProgress(float progress, CacheReader.CacheInfo info, CacheReader reader) { }

         public void onReadCacheCompleted(CacheReader reader) {
            done[0] = reader;
         }
      });
      task.execute();
      waitFor(() -> done[0] != null);
      return done[0];
   }

   /** The apps a clean would clear now. */
   private static List<String> appsToClean() throws Exception {
      List<String> apps = new ArrayList<>();
      for (CacheReader.CacheInfo info : read().getCachedApps())
         apps.add(info.packagename);
      return apps;
   }

   @Test
   public void opensFromTheMainScreenWithTheStorageAndCacheFigures() throws Exception {
      ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
      a = openFromMain(R.id.clean_settings);

      // 250 of the 1000 registered blocks are free, so free storage is 250 * BLOCK_SIZE.
      assertEquals(Formatter.formatFileSize(a, 250L * ShadowStatFs.BLOCK_SIZE), text(R.id.free_storage));
      assertEquals("Cache size", text(R.id.cache_size_label));
      // Only user apps count by default: 4 + 5 = 9 MB, without the system app's 6 MB. The figure
      // arrives after an asynchronous read, hence the wait.
      waitFor(() -> text(R.id.cache_size).equals(Formatter.formatFileSize(a, 9 * MB)));
   }

   @Test
   public void switchesChangeWhatTheCleanReads() throws Exception {
      a = openFromMain(R.id.clean_settings);
      assertEquals(Arrays.asList("com.example.one", "com.example.two"), appsToClean());

      a.findViewById(R.id.user_apps).performClick();
      assertFalse(App.getCleanSettings().getCleanUserApps());
      assertEquals(Collections.emptyList(), appsToClean());

      SwitchCompat system = a.findViewById(R.id.system_apps);
      system.performClick();
      // Turning system apps on while unpaid shows a prompt and leaves both the switch and the
      // setting off.
      Dialog prompt = ShadowDialog.getLatestDialog();
      assertTrue(prompt.isShowing());
      assertFalse(system.isChecked());
      assertFalse(App.getCleanSettings().getCleanSystemApps());

      // Paid before the positive button, so the purchase completes; the switch still needs its own
      // click afterwards.
      StoreBilling.setPaidForTest(true);
      ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      waitFor(App::isPro);
      system.performClick();
      assertTrue(App.getCleanSettings().getCleanSystemApps());
      // User apps are still off, so only the system app is cleared.
      assertEquals(Collections.singletonList("com.example.sys"), appsToClean());
   }

   @Test
   public void anAppWhoseSizeCannotBeReadIsRecordedWithNoCache() throws Exception {
      // Installed after setup with no stats registered; it still appears in the list, with size 0.
      installApp("com.example.unread", false);
      assertTrue(read().getCacheInfoList().stream().anyMatch(i -> i.packagename.equals("com.example.unread") && i.size == 0));
   }

   @Test
   public void anAppAddedToTheExceptionsIsLeftOutOfTheCleanUntilRemoved() throws Exception {
      a = openFromMain(R.id.clean_settings);
      // The picker lists section headers as rows, so they appear among the package names.
      assertEquals(Arrays.asList("User apps", "com.example.one", "com.example.two", "System apps", "com.example.sys"),
            pick(a, "com.example.one"));
      RecyclerView list = a.findViewById(R.id.list);
      waitFor(() -> list.getChildCount() == 1);
      assertEquals(Collections.singletonList("com.example.two"), appsToClean());
      // With com.example.one excluded, only com.example.two's 5 MB is counted.
      waitFor(() -> text(R.id.cache_size).equals(Formatter.formatFileSize(a, 5 * MB)));

      list.getChildAt(0).findViewById(R.id.remove).performClick();
      waitFor(() -> list.getChildCount() == 0);
      assertEquals(Arrays.asList("com.example.one", "com.example.two"), appsToClean());
      // Adding and removing exceptions must leave no database cursor open.
      assertEquals(0, openCursors());
   }
}
