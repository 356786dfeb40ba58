package com.android.cleaner;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.android.cleaner.boost.BoostSettingsHelper;
import com.android.cleaner.clean.CleanSettingsHelper;
import com.android.cleaner.db.DbHelper;
import com.android.cleaner.logic.ActionController;
import com.android.cleaner.logic.AppAccessibilityService130;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.vending.billing.StoreBilling;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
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

   @After
   public void dropSingletons() {
      for (Class<?> c : new Class<?>[]{SettingsHelper.class, BoostSettingsHelper.class,
            CleanSettingsHelper.class, DbHelper.class, ActionController.class, AppAccessibilityService130.class})
         ReflectionHelpers.setStaticField(c, "sInstance", null);
      EventBus.getDefault().removeAllStickyEvents();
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
      info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
      shadowOf(context().getPackageManager()).installPackage(info);
   }

   /** Runs the main looper until the condition holds, while background threads work. */
   protected static void waitFor(Callable<Boolean> condition) throws Exception {
      for (int i = 0; i < 500; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         if (condition.call())
            return;
         Thread.sleep(10);
      }
      assertTrue("timed out", condition.call());
   }
}
