package com.android.cleaner.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.android.cleaner.App;
import com.android.cleaner.AppTestBase;
import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.cleaner.boost.BoostExceptionAppDB;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.db.DbHelper;
import com.android.cleaner.shortcuts.ShortcutReceiverActivity;
import com.android.cleaner.shortcuts.ShortcutsActivity;
import com.android.cleaner.widget.BoostWidget;
import com.android.cleaner.widget.CleanWidget;
import com.android.uitasks.UiTaskManagerTest.ShadowNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.android.uitasks.UiTaskManagerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boost and clean as a user starts them, with the accessibility service enabled and connected and
 * Settings played by node trees; the persistent notification and the service's other actions.
 */
@Config(shadows = {ShadowNode.class, AppServiceTest.ShadowA11y.class})
public class AppServiceTest extends AppTestBase {
   static final String ONE = "com.example.one", TWO = "com.example.two", SETTINGS = "com.android.settings";

   /** The service info the system gives a connected accessibility service: at first its XML's. */
   @Implements(AccessibilityService.class)
   public static class ShadowA11y extends ShadowAccessibilityService {
      /**
       * Keeps what the service sets, so tests can see eventTypes switch between 0 when idle and
       * window-state events while an action runs.
       */
      AccessibilityServiceInfo info = new AccessibilityServiceInfo();
      { info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED; }
      @Implementation protected AccessibilityServiceInfo getServiceInfo() { return info; }
      @Implementation protected void setServiceInfo(AccessibilityServiceInfo i) { info = i; }
   }

   AppAccessibilityService130 a11y;

   @Before
   public void connect() throws Exception {
      // clicks is shared with UiTaskManagerTest; clearing it makes each test see only its own
      // clicks.
      clicks.clear();
      grantStartConditions();
      installApp(ONE, false);
      installApp(TWO, false);
      a11y = Robolectric.buildService(AppAccessibilityService130.class).create().get();
      a11y.onServiceConnected();
      // Lets the work queued while connecting run before the test begins.
      waitFor(() -> true);
   }

   /** Runs AppService for the next start the app sent, as the system would. */
   AppService runService() throws Exception {
      Intent[] start = {null};
      // The assignment sits inside the condition, so polling stops at the first start the app
      // sent.
      waitFor(() -> (start[0] = shadowOf((Application) context()).getNextStartedService()) != null);
      return Robolectric.buildService(AppService.class, start[0]).create().startCommand(0, 1).get();
   }

   /** The data (or class) of the next screen the app opened. */
   String nextScreen() throws Exception {
      Intent[] i = {null};
      waitFor(() -> (i[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
      // App-info screens are opened with package: data; other screens are named by their class.
      return i[0].getData() != null ? i[0].getDataString() : i[0].getComponent().getClassName();
   }

   /** Settings shows a window: the system tells the accessibility service. */
   void show(AccessibilityNodeInfo window) {
      AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
      shadowOf(event).setSourceNode(window);
      a11y.onAccessibilityEvent(event);
   }

   /** A view of the wait screen, null while none is shown. */
   TextView waitScreen(int id) {
      // The wait screen is the only window holding an app_name view.
      for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a11y.getSystemService(WindowManager.class))).getViews())
         if (v.findViewById(R.id.app_name) != null) return v.findViewById(id);
      return null;
   }

   String waitText(int id) {
      return waitScreen(id).getText().toString();
   }

   /** Lets the action's closing delays pass; the screen goes, the result shows, the service's foreground ends. */
   AppService finish() throws Exception {
      waitFor(() -> {
         // Each poll moves the main looper 100 ms ahead, so the closing delays pass without real
         // waiting.
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         return !AppService.isUiTaskingEnabled();
      });
      assertNull(waitScreen(R.id.title));
      assertEquals(MainActivity.class.getName(), nextScreen());
      // Once the action ends, the service stops listening for window events.
      assertEquals(0, a11y.getServiceInfo().eventTypes);
      // The end of the action sends one more start to AppService; running it returns the service
      // so its state can be checked.
      return runService();
   }

   /** Plays Settings for the boost of ONE and TWO the test started. */
   void boost() throws Exception {
      assertEquals(0, a11y.getServiceInfo().eventTypes);
      // Not activated, so the boost's foreground notification carries no actions.
      assertNull(shadowOf(runService()).getLastForegroundNotification().actions);
      waitFor(AppService::isUiTaskingEnabled);
      assertEquals("Closing apps…", waitText(R.id.title));
      assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, a11y.getServiceInfo().eventTypes);
      // Settings itself is closed last, after the two apps; each app shows its info screen, then
      // the confirm dialog.
      for (String app : new String[]{ONE, TWO, SETTINGS}) {
         assertEquals("package:" + app, nextScreen());
         show(appInfo(app, true));
         show(dialog());
         // The wait screen names the app being closed; checked only for the first.
         if (app.equals(ONE)) waitFor(() -> ONE.equals(waitText(R.id.app_name)));
      }
      assertTrue(shadowOf(finish()).isStoppedBySelf());
      // The order matters: each stop is followed by its ok.
      assertEquals(Arrays.asList("stop " + ONE, "ok", "stop " + TWO, "ok", "stop " + SETTINGS, "ok"), clicks);
   }

   @Test
   public void boostFromTheMainScreen() throws Exception {
      Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.boost).performClick();
      boost();
   }

   @Test
   public void boostFromTheWidget() throws Exception {
      AppWidgetManager widgets = AppWidgetManager.getInstance(context());
      shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(BoostWidget.class, R.layout.widget_boost)).findViewById(R.id.boost).performClick();
      boost();
   }

   @Test
   public void boostFromTheShortcut() throws Exception {
      ShortcutManager shortcuts = context().getSystemService(ShortcutManager.class);
      shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
      Robolectric.buildActivity(ShortcutsActivity.class).setup().get().findViewById(R.id.shortcut_boost).performClick();
      // The pinned shortcut's intent reaches the service through the receiver activity.
      Robolectric.buildActivity(ShortcutReceiverActivity.class, shortcuts.getPinnedShortcuts().get(0).getIntent()).create();
      boost();
   }

   @Test
   public void anActionThatFailsToStartLeavesTheControllerFree() throws Exception {
      // No window for the wait screen: making either action throws.
      assertFalse(ActionController.i().startBoostAction(App.getLocalizedContext(), null, true));
      assertFalse(ActionController.i().startCleanAction(App.getLocalizedContext(), null, true));
      // After a failed start the controller must not stay busy, or every later action would be
      // refused.
      assertFalse(ActionController.i().isRunning());
   }

   /** The cache sizes the system reports for the two apps. */
   void caches(long one, long two) {
      StorageVolume volume = new StorageVolumeBuilder("internal", new File("/data"), "Internal", Process.myUserHandle(), "mounted").build();
      shadowOf(context().getSystemService(StorageManager.class)).addStorageVolume(volume);
      for (String app : new String[]{ONE, TWO}) {
         StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
         ReflectionHelpers.setField(stats, "cacheBytes", app.equals(ONE) ? one : two);
         shadowOf(context().getSystemService(StorageStatsManager.class)).addStorageStats(UUID.fromString(volume.getUuid()), app, Process.myUserHandle(), stats);
      }
   }

   @Test
   public void cleanFromTheNotificationClearsTheCachedApps() throws Exception {
      // ONE has 5 MB and TWO 100 bytes; only ONE is visited, so TWO counts as nothing to clean.
      caches(5_000_000, 100);
      ServerManager.activate();
      Notification notification = shadowOf(runService()).getLastForegroundNotification();
      // Actions are ordered Exit, Clean, Boost; index 1 is Clean.
      assertEquals("Clean", notification.actions[1].title);
      notification.actions[1].actionIntent.send();
      runService();
      waitFor(AppService::isUiTaskingEnabled);
      assertEquals("Clearing caches…", waitText(R.id.title));
      assertEquals("package:" + ONE, nextScreen());
      show(appInfo(ONE, true));
      // Clearing ONE's cache goes through its storage screen, then Settings is closed.
      show(storage());
      assertEquals("package:" + SETTINGS, nextScreen());
      assertEquals(ONE, waitText(R.id.app_name));
      show(appInfo(SETTINGS, true));
      show(dialog());
      // Activated: the notification stays.
      AppService service = finish();
      assertFalse(shadowOf(service).isStoppedBySelf());
      // Still activated, so the notification keeps all three actions.
      assertEquals(3, shadowOf(service).getLastForegroundNotification().actions.length);
      assertEquals(Arrays.asList("storage " + ONE, "clear cache", "stop " + SETTINGS, "ok"), clicks);
   }

   @Test
   public void closingTheWaitScreenEndsTheAction() throws Exception {
      caches(5_000_000, 5_000_000);
      AppWidgetManager widgets = AppWidgetManager.getInstance(context());
      shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(CleanWidget.class, R.layout.widget_clean)).findViewById(R.id.clean).performClick();
      runService();
      waitFor(AppService::isUiTaskingEnabled);
      assertEquals("package:" + ONE, nextScreen());
      waitScreen(R.id.close).performClick();
      assertTrue(shadowOf(finish()).isStoppedBySelf());
      // Closed before any Settings window was handled, so nothing was clicked.
      assertEquals(Arrays.asList(), clicks);
   }

   @Test
   public void emptyListsEndWithTheirToasts() throws Exception {
      // Both apps are excluded from the boost, so its list is empty.
      BoostExceptionAppDB.add(new AppEntity(ONE));
      BoostExceptionAppDB.add(new AppEntity(TWO));
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      activity.findViewById(R.id.boost).performClick();
      runService();
      waitFor(() -> "No running apps to close.".equals(ShadowToast.getTextOfLatestToast()));
      // The empty list ends with another start that stops the service.
      assertTrue(shadowOf(runService()).isStoppedBySelf());
      // Nothing cached: no volume reports a size.
      activity.findViewById(R.id.clean).performClick();
      runService();
      waitFor(() -> "There is no cache to clean.".equals(ShadowToast.getTextOfLatestToast()));
      assertTrue(shadowOf(runService()).isStoppedBySelf());
      assertNull(waitScreen(R.id.title));
   }

   @Test
   public void notificationExitDeactivates() throws Exception {
      ServerManager.activate();
      runService();
      assertTrue(App.settings().getServerActivated());
      // A restored database is reloaded; the notification stays, each start builds it anew.
      DbHelper db = DbHelper.i();
      ServerManager.reloadDB();
      AppService reloaded = runService();
      // Reloading replaces the DbHelper instance.
      assertNotSame(db, DbHelper.i());
      assertFalse(shadowOf(reloaded).isStoppedBySelf());
      Notification notification = shadowOf(reloaded).getLastForegroundNotification();
      assertEquals(Arrays.asList("Exit", "Clean", "Boost"), Arrays.stream(notification.actions).map(a -> a.title.toString()).collect(Collectors.toList()));
      // Index 0 is Exit.
      notification.actions[0].actionIntent.send();
      AppService service = runService();
      assertFalse(App.settings().getServerActivated());
      assertTrue(shadowOf(service).isStoppedBySelf());
      assertTrue(shadowOf(service).isForegroundStopped());
   }

   @Test
   public void recoverBringsTheNotificationBackWhenTheAccessibilityServiceConnects() throws Exception {
      App.settings().setShowNotification(true);
      a11y.onServiceConnected();
      AppService service = runService();
      assertTrue(App.settings().getServerActivated());
      assertEquals(3, shadowOf(service).getLastForegroundNotification().actions.length);
      assertFalse(shadowOf(service).isStoppedBySelf());
   }

   @Test
   public void boostAndCleanWithoutTheAccessibilityServiceAlert() throws Exception {
      // Enabled but not connected.
      a11y.onUnbind(null);
      ServerManager.startBoostAction();
      assertTrue(shadowOf(runService()).isStoppedBySelf());
      Intent[] alert = {null};
      waitFor(() -> (alert[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
      assertEquals(MainActivity.ACTION_ACCESSIBILITY_ERROR, alert[0].getAction());
      // Overlay permission lost; the widget starts the service directly.
      ShadowSettings.setCanDrawOverlays(false);
      // Started directly, so the service itself must notice the missing overlay permission.
      context().startService(new Intent(context(), AppService.class).setAction(AppService.ACTION_CLEAN));
      assertTrue(shadowOf(runService()).isStoppedBySelf());
      assertEquals("Allow this app to draw over other apps to boost and clean.", ShadowToast.getTextOfLatestToast());
   }
}
