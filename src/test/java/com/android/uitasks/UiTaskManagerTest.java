package com.android.uitasks;

import android.app.Application;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.uitasks.clearCache.ClearCacheTask;
import com.android.uitasks.forcestop.ForceStopTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiTaskManagerTest.ShadowNode.class)
public class UiTaskManagerTest {
   static final String SETTINGS = "com.android.settings";

   /** Adds the text search Settings answers on a device: part of the text, any case. */
   @Implements(AccessibilityNodeInfo.class)
   public static class ShadowNode extends ShadowAccessibilityNodeInfo {
      @RealObject AccessibilityNodeInfo real;

      @Implementation
      protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
         List<AccessibilityNodeInfo> out = new ArrayList<>();
         find(real, text.toLowerCase(), out);
         return out;
      }

      static void find(AccessibilityNodeInfo n, String text, List<AccessibilityNodeInfo> out) {
         // An empty query matches nothing, and nodes without text are skipped.
         if (!text.isEmpty() && n.getText() != null && n.getText().toString().toLowerCase().contains(text)) out.add(n);
         for (int i = 0; i < n.getChildCount(); i++) find(n.getChild(i), text, out);
      }
   }

   final Application app = RuntimeEnvironment.getApplication();
   /** The clicks on the windows built below, named as the builders name them. */
   public static final List<String> clicks = new CopyOnWriteArrayList<>();
   final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
   UiTaskManager manager;

   final UiTaskManager.TaskListener listener = new UiTaskManager.TaskListener() {
      public void onTaskCompleted(String pkg, float progress, boolean ok) { reports.add(pkg + " " + progress + " " + ok); }
      public void onTasksCompleted(boolean ok, List<UiTask> tasks) { reports.add("all " + ok + " " + tasks.size()); }
      public void onAppLockDetected(String pkg) { reports.add("lock " + pkg); }
   };

   @Before
   public void setUp() {
      UiTaskLib.init(app);
      clicks.clear();
      manager = new UiTaskManager();
   }

   @After
   public void tearDown() {
      // Released so no callback from this test reaches the next.
      manager.release();
   }

   /** A window node of pkg; a click on it is logged under its name. */
   static AccessibilityNodeInfo node(String pkg, String name, String text, String id, boolean enabled, AccessibilityNodeInfo... children) {
      AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
      n.setPackageName(pkg);
      n.setText(text);
      n.setViewIdResourceName(id);
      // Only named nodes are clickable; text nodes and the unnamed Uninstall button are not.
      n.setClickable(name != null);
      n.setEnabled(enabled);
      // Any action other than a click is logged as "?", so it still shows in the list.
      shadowOf(n).setOnPerformActionListener((action, args) -> clicks.add(action == AccessibilityNodeInfo.ACTION_CLICK ? name : "?"));
      for (AccessibilityNodeInfo c : children) shadowOf(n).addChild(c);
      return n;
   }

   static AccessibilityNodeInfo text(String text, String id) {
      return node(SETTINGS, null, text, id, true);
   }

   static AccessibilityNodeInfo button(String name, String text, boolean enabled) {
      return node(SETTINGS, name, text, null, enabled);
   }

   public static AccessibilityNodeInfo appInfo(String app, boolean stopEnabled) {
      // App info holds the app label, Uninstall, Force stop, and a clickable storage row with
      // title and summary ids.
      return node(SETTINGS, null, null, null, true, text(app, null), button(null, "Uninstall", true),
            button("stop " + app, "Force stop", stopEnabled),
            node(SETTINGS, "storage " + app, null, null, true, text("Storage & cache", "android:id/title"), text("12 MB used in internal storage", "android:id/summary")));
   }

   public static AccessibilityNodeInfo dialog() {
      return node(SETTINGS, null, null, null, true, text("Force stop?", "android:id/alertTitle"), text("If you force stop an app, it may misbehave.", "android:id/message"),
            button("cancel", "Cancel", true), button("ok", "OK", true));
   }

   public static AccessibilityNodeInfo storage() {
      return node(SETTINGS, null, null, null, true, text("Storage", null), button("clear data", "Clear storage", true), button("clear cache", "Clear cache", true));
   }

   /** The next report; with stage timeouts passing by if timeouts is set. */
   String next(boolean timeouts) throws InterruptedException {
      // At most 10 rounds; with timeouts each round waits 200 ms and then moves the clock by one
      // STAGE_TIMEOUT, otherwise one wait of up to 5 s.
      for (int i = 0; i < 10; i++) {
         String report = reports.poll(timeouts ? 200 : 5000, TimeUnit.MILLISECONDS);
         if (report != null || !timeouts) return report;
         ShadowSystemClock.advanceBy(Duration.ofMillis(UiTaskManager.STAGE_TIMEOUT));
      }
      return null;
   }

   /** The data and whether it was a retry, of each Settings screen opened. */
   List<String> screensOpened() {
      List<String> out = new ArrayList<>();
      // Started intents come back newest first; inserting each at the front gives start order.
      for (android.content.Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
         out.add(0, i.getDataString() + ((i.getFlags() & android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 ? " again" : ""));
      return out;
   }

   @Test
   public void runsForceStopAndClearCacheTasksInOrder() throws Exception {
      // The last task force-stops Settings itself.
      manager.execute(Arrays.asList(new ForceStopTask("A"), new ClearCacheTask("B"), new ForceStopTask(SETTINGS)), listener);
      // Two windows per task, given in the order the tasks reach them.
      for (AccessibilityNodeInfo window : Arrays.asList(appInfo("A", true), dialog(), appInfo("B", true), storage(), appInfo("S", true), dialog()))
         manager.onAccessibilityEvent(window);

      // Progress is done / total: 1/3, then 2/3, then 1.0.
      assertEquals("A " + 1 / 3f + " true", next(false));
      assertEquals("B " + 2 / 3f + " true", next(false));
      assertEquals(SETTINGS + " 1.0 true", next(false));
      assertEquals("all true 3", next(false));
      // Clearing the cache opens the storage row and taps Clear cache, never Clear storage.
      assertEquals(Arrays.asList("stop A", "ok", "storage B", "clear cache", "stop S", "ok"), clicks);
      assertEquals(Arrays.asList("package:A", "package:B", "package:" + SETTINGS), screensOpened());
   }

   @Test
   public void missingButtonTimesOutAndTheChainGoesOn() throws Exception {
      // Without this, the failure of A would end the chain before B.
      manager.setContinueTaskChainOnError(true);
      // This window has the Force stop text, but it belongs to the ignored app and must get no
      // click.
      manager.addIgnoredApp("org.own");
      manager.execute(Arrays.asList(new ForceStopTask("A"), new ForceStopTask("B")), listener);
      manager.onAccessibilityEvent(node("org.own", null, "Force stop", null, true));
      manager.onAccessibilityEvent(node("org.locker", null, "Enter PIN", null, true));
      // The second lock window gives no second report: the next one is A's failure.
      manager.onAccessibilityEvent(node("org.locker", null, "Enter PIN", null, true));
      // A's screen has no Force stop button, so its stage can only time out.
      manager.onAccessibilityEvent(node(SETTINGS, null, null, null, true, text("A", null), button(null, "Uninstall", true)));

      assertEquals("lock org.locker", next(false));
      // The timeout fails A at progress 1 / 2.
      assertEquals("A 0.5 false", next(true));
      // B is stopped already: its Force stop button is disabled.
      manager.onAccessibilityEvent(appInfo("B", false));
      // A disabled Force stop counts as done, with no click.
      assertEquals("B 1.0 true", next(false));
      // The chain went on, but the overall result is false because A failed.
      assertEquals("all false 2", next(false));
      assertEquals(Arrays.asList(), clicks);
      // A's screen is opened again twice before A is given up.
      assertEquals(Arrays.asList("package:A", "package:A again", "package:A again", "package:B"), screensOpened());
   }

   @Test
   public void releaseEndsAllCallbacks() throws Exception {
      manager.execute(Arrays.asList(new ForceStopTask("A")), listener);
      // Released right after execute, before any window arrives.
      manager.release();
      manager.onAccessibilityEvent(appInfo("A", true));
      // No report comes, even as stage timeouts pass.
      assertNull(next(true));
      assertEquals(Arrays.asList(), clicks);
   }
}
