package com.android.cleaner;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.TextView;

import com.android.cleaner.ui.HelpDialog;
import com.android.vending.billing.StoreBilling;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

   private MainActivity start() throws Exception {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      waitFor(() -> true);
      return activity;
   }

   private static String text(MainActivity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   @Test
   public void startShowsTheDeviceFiguresAndTheFreeTitle() throws Exception {
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      // 4000 MiB total and 1000 MiB available.
      memory.totalMem = 4000L << 20;
      memory.availMem = 1000L << 20;
      shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
      // 1000 blocks in all, 250 free and 250 available, so used storage is 750 blocks.
      ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
      installApp("com.example.one", false);
      installApp("com.example.two", false);
      // Usage access is denied, so the screen falls back to used storage.
      shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_IGNORED);

      MainActivity activity = start();
      // Figures load in the background; the app count is waited for as the sign they are filled
      // in.
      waitFor(() -> !text(activity, R.id.launched_apps_count).isEmpty());

      assertEquals("Cleaner", text(activity, R.id.title));
      assertEquals(Formatter.formatFileSize(activity, memory.availMem), text(activity, R.id.free_ram));
      assertEquals(Formatter.formatFileSize(activity, 250L * ShadowStatFs.BLOCK_SIZE), text(activity, R.id.free_storage));
      // Without usage access the cache figure is the used storage.
      assertEquals("Used storage : ", text(activity, R.id.cache_size_label));
      waitFor(() -> text(activity, R.id.cache_size).equals(Formatter.formatFileSize(activity, 750L * ShadowStatFs.BLOCK_SIZE)));
      assertEquals("2", text(activity, R.id.launched_apps_count));
   }

   @Test
   public void helpOpensTheHelpDialog() throws Exception {
      MainActivity activity = start();
      activity.findViewById(R.id.action_help).performClick();
      waitFor(() -> true);
      assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HelpDialog));
   }

   @Test
   public void boostAndCleanWithoutPermissionsLeadToThePermissionFlow() throws Exception {
      MainActivity activity = start();
      activity.findViewById(R.id.boost).performClick();
      Intent next = shadowOf(activity).getNextStartedActivity();
      assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());

      ShadowSettings.setCanDrawOverlays(true);
      activity.findViewById(R.id.clean).performClick();
      assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
      waitFor(() -> true);
      assertNull(shadowOf(activity.getApplication()).getNextStartedService());
   }

   @Test
   public void theAccessibilityErrorAlertShowsOnlyWhileTheScreenIsOpen() throws Exception {
      MainActivity activity = start();
      Intent error = new Intent(MainActivity.ACTION_ACCESSIBILITY_ERROR);
      activity.onNewIntent(error);
      waitFor(() -> ShadowDialog.getLatestDialog() != null);
      Dialog alert = ShadowDialog.getLatestDialog();
      assertEquals(activity.getString(R.string.msg_error_accessibilityServiceError),
            ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
      // The user leaves before the next alert is shown.
      activity.onNewIntent(error);
      activity.finish();
      waitFor(() -> true);
      assertSame(alert, ShadowDialog.getLatestDialog());
   }

   @Test
   public void proIsUnpaidByDefaultAndOnlyAPaidAnswerTurnsItOn() throws Exception {
      MainActivity activity = start();
      assertFalse(App.isPro());
      activity.upgrader();
      waitFor(() -> true);
      assertFalse(App.isPro());

      StoreBilling.setPaidForTest(true);
      activity.upgrader();
      waitFor(App::isPro);
   }
}
