package com.android.cleaner;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.app.Dialog;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.cleaner.boost.BoostSettingsHelper;
import com.android.cleaner.ui.listDialog.Entry;
import com.android.cleaner.clean.CleanSettingsHelper;
import com.android.cleaner.db.DbHelper;
import com.android.cleaner.logic.ActionController;
import com.android.cleaner.logic.AppAccessibilityService130;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.vending.billing.StoreBilling;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric gives each test a new App but keeps static fields, so the
 * app's singletons are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

   /**
    * Each class must have a static field named "sInstance"; otherwise ReflectionHelpers throws and
    * every test fails in teardown.
    */
   @After
   public void dropSingletons() {
      for (Class<?> c : new Class<?>[]{SettingsHelper.class, BoostSettingsHelper.class,
            CleanSettingsHelper.class, DbHelper.class, ActionController.class, AppAccessibilityService130.class})
         ReflectionHelpers.setStaticField(c, "sInstance", null);
      // Sticky events live on the static default bus and would reach the next test.
      EventBus.getDefault().removeAllStickyEvents();
      // The paid flag is static and would leak into the next test.
      StoreBilling.setPaidForTest(false);
   }

   protected static Context context() {
      return RuntimeEnvironment.getApplication();
   }

   /** Overlay permission granted and the app's accessibility service turned on. */
   protected static void grantStartConditions() {
      ShadowSettings.setCanDrawOverlays(true);
      ResolveInfo resolveInfo = new ResolveInfo();
      resolveInfo.serviceInfo = new ServiceInfo();
      resolveInfo.serviceInfo.name = AppAccessibilityService130.class.getName();
      AccessibilityServiceInfo info = new AccessibilityServiceInfo();
      // mResolveInfo has no public setter; set here so the service reports the app's service class
      // name.
      ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
      shadowOf((AccessibilityManager) context().getSystemService(Context.ACCESSIBILITY_SERVICE))
            .setEnabledAccessibilityServiceList(Collections.singletonList(info));
   }

   /** Installs a running (not stopped) app. */
   protected static void installApp(String packageName, boolean system) {
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = packageName;
      info.applicationInfo.enabled = true;
      // No FLAG_STOPPED is set, so the app counts as running.
      info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
      shadowOf(context().getPackageManager()).installPackage(info);
   }

   /** Starts the app as the launcher does and opens the screen of that main-screen icon. */
   protected static MainActivity openFromMain(int icon) throws Exception {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // A condition that is already true idles the main looper once and returns.
      waitFor(() -> true);
      activity.findViewById(icon).performClick();
      // One back stack entry means the screen's fragment was pushed over the main one.
      waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
      return activity;
   }

   /** Opens the screen's app picker with its add button, ticks those titles, presses OK; returns all titles offered. */
   protected static List<String> pick(MainActivity activity, String... titles) throws Exception {
      activity.findViewById(R.id.add).performClick();
      waitFor(() -> true);
      Dialog dialog = ShadowDialog.getLatestDialog();
      ListView list = dialog.findViewById(R.id.lv_list);
      // The adapter is set only after the app list loads in the background.
      waitFor(() -> list.getAdapter() != null);
      List<String> offered = new ArrayList<>();
      // Section headers are offered too, and their titles are returned. Ticks are by exact title;
      // titles not offered are ignored.
      for (int i = 0; i < list.getCount(); i++) {
         offered.add(((Entry) list.getItemAtPosition(i)).getTitle());
         if (Arrays.asList(titles).contains(offered.get(i)))
            shadowOf(list).performItemClick(i);
      }
      ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      return offered;
   }

   /** Cursors that the app's own classes opened and never closed. */
   protected static long openCursors() {
      // String.valueOf keeps errors without a message from throwing here.
      return ShadowCloseGuard.getErrors().stream().filter(t -> String.valueOf(t.getMessage()).contains("Cursor")
            && Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith("com.android.cleaner."))).count();
   }

   /** Runs the main looper until the condition holds, while background threads work. */
   protected static void waitFor(Callable<Boolean> condition) throws Exception {
      // Up to 2000 rounds with 10 ms sleeps, about 20 s plus the idle time.
      for (int i = 0; i < 2000; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         if (condition.call())
            return;
         Thread.sleep(10);
      }
      // One last check after the loop, which fails with "timed out".
      assertTrue("timed out", condition.call());
   }
}
