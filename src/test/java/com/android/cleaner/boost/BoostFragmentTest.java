package com.android.cleaner.boost;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Formatter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cleaner.App;
import com.android.cleaner.AppTestBase;
import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.main.MainFragment;
import com.android.vending.billing.StoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoostFragmentTest extends AppTestBase {
   MainActivity a;

   @Before
   public void installApps() {
      installApp("com.example.one", false);
      installApp("com.example.two", false);
      // The system app is left out of "User apps" counts and is counted only when system apps are
      // closed.
      installApp("com.example.sys", true);
      // A system app without an icon of its own is never closed.
      shadowOf(context().getPackageManager()).setApplicationIcon("com.example.sys", new ColorDrawable());
   }

   private String text(int id) {
      return ((TextView) a.findViewById(id)).getText().toString();
   }

   /** Waits for both lists to be read again after a change. */
   private void waitForLists(String title, String runningCount, int listed) throws Exception {
      RecyclerView list = a.findViewById(R.id.list);
      waitFor(() -> text(R.id.applist_title).equals(title) && text(R.id.running_apps_count).equals(runningCount)
            && list.getAdapter().getItemCount() == listed);
   }

   @Test
   public void opensFromTheMainScreenWithRamFiguresRunningAppsAndTheWhitelist() throws Exception {
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      memory.totalMem = 4000L << 20;
      memory.availMem = 1000L << 20;
      shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
      BoostExceptionAppDB.add(new AppEntity("com.example.two"));
      a = openFromMain(R.id.boost_settings);

      waitForLists("Apps never closed", "1", 1);
      assertEquals(Formatter.formatFileSize(a, memory.availMem), text(R.id.free_ram));
      assertEquals(Formatter.formatFileSize(a, 3000L << 20), text(R.id.used_ram));
      assertEquals(Formatter.formatFileSize(a, memory.totalMem), text(R.id.total_ram));
      RecyclerView running = a.findViewById(R.id.running_apps_list);
      waitFor(() -> running.getChildCount() == 1);
      assertEquals("com.example.one", ((TextView) running.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
   }

   @Test
   public void userSwitchAndRadioButtonsChangeTheSettingsAndTheLists() throws Exception {
      BoostCustomAppDB.add(new AppEntity("com.example.one"));
      a = openFromMain(R.id.boost_settings);
      // Close-all is the default: the list shows exceptions (none) and both user apps count.
      waitForLists("Apps never closed", "2", 0);

      // In selected-apps mode the list shows the custom apps, and only "one" counts.
      a.findViewById(R.id.radio_selected_apps).performClick();
      assertFalse(App.getBoostSettings().getCloseAll());
      waitForLists("Apps to close", "1", 1);

      // With user apps off, nothing is counted, but the custom list still shows its entry.
      a.findViewById(R.id.user_apps).performClick();
      assertFalse(App.getBoostSettings().getCloseUserApps());
      waitForLists("Apps to close", "0", 1);

      a.findViewById(R.id.radio_all_apps).performClick();
      assertTrue(App.getBoostSettings().getCloseAll());
      waitForLists("Apps never closed", "0", 0);
   }

   @Test
   public void systemSwitchWithoutProPromptsAndGoesBackAndAfterUpgradeClosesSystemApps() throws Exception {
      a = openFromMain(R.id.boost_settings);
      waitForLists("Apps never closed", "2", 0);
      SwitchCompat system = a.findViewById(R.id.system_apps);

      system.performClick();
      Dialog prompt = ShadowDialog.getLatestDialog();
      assertTrue(prompt.isShowing());
      assertFalse(system.isChecked());
      assertFalse(App.getBoostSettings().getCloseSystemApps());

      StoreBilling.setPaidForTest(true);
      ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      waitFor(App::isPro);
      system.performClick();
      assertTrue(App.getBoostSettings().getCloseSystemApps());
      waitForLists("Apps never closed", "3", 0);
   }

   @Test
   public void addOffersTheInstalledAppsNotListedAndAddsThePickedOnes() throws Exception {
      BoostExceptionAppDB.add(new AppEntity("com.example.sys"));
      a = openFromMain(R.id.boost_settings);
      waitForLists("Apps never closed", "2", 1);

      // The system app is already listed, so it is not offered, though its section header still
      // is.
      assertEquals(Arrays.asList("User apps", "com.example.one", "com.example.two", "System apps"),
            pick(a, "com.example.one", "com.example.two"));
      waitForLists("Apps never closed", "0", 3);
      assertEquals(3, BoostExceptionAppDB.getAll().size());
   }

   @Test
   public void leavingAndComingBackKeepsOneWorkerThreadThatStillAddsApps() throws Exception {
      ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
      a = main.get();
      waitFor(() -> true);
      a.findViewById(R.id.boost_settings).performClick();
      waitFor(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 1);
      waitForLists("Apps never closed", "2", 0);
      // Counted once the screen has loaded, so that two stop/restart cycles can be checked not to
      // add threads.
      long threads = workerThreads();
      for (int i = 0; i < 2; i++)
         main.pause().stop().restart().resume();
      assertEquals(threads, workerThreads());
      pick(a, "com.example.one");
      waitForLists("Apps never closed", "1", 1);
   }

   /** The screen's background threads, which go by an empty name. */
   private static long workerThreads() {
      // Any other live thread with an empty name is counted too; the test compares counts before
      // and after only.
      return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().isEmpty() && t.isAlive()).count();
   }

   @Test
   public void removingAnAppTakesItOffTheListAndLeavesNoCursorOpen() throws Exception {
      BoostExceptionAppDB.add(new AppEntity("com.example.one"));
      BoostExceptionAppDB.add(new AppEntity("com.example.two"));
      a = openFromMain(R.id.boost_settings);
      RecyclerView list = a.findViewById(R.id.list);
      waitFor(() -> list.getChildCount() == 2);

      // Rows are in insertion order, so this removes "com.example.one".
      list.getChildAt(0).findViewById(R.id.remove).performClick();
      waitForLists("Apps never closed", "1", 1);
      assertEquals("com.example.two", BoostExceptionAppDB.getAll().get(0).getPackage());
      // Removing must close its cursor; an unclosed one shows up through the close guard.
      assertEquals(0, openCursors());
   }

   @Test
   public void upArrowReturnsToTheMainScreen() throws Exception {
      for (int icon : new int[]{R.id.boost_settings, R.id.clean_settings}) {
         a = openFromMain(icon);
         Toolbar toolbar = a.findViewById(R.id.toolbar);
         for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) // the up arrow
               toolbar.getChildAt(i).performClick();
         waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
         assertTrue(a.findViewById(R.id.boost_settings).isShown());
      }
   }
}
