package com.android.cleaner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.cleaner.boost.BoostFragment;
import com.android.cleaner.clean.CleanFragment;
import com.android.cleaner.events.RestartAppEvent;
import com.android.cleaner.logic.ServerManager;
import com.android.cleaner.main.MainFragment;
import com.android.cleaner.permission.OverlayPermission;
import com.android.cleaner.pro.ProHelper;
import com.android.cleaner.ui.AboutFragment;
import com.android.cleaner.ui.MsgDialog;
import com.android.cleaner.utils.FeatureUtil;
import com.android.cleaner.utils.UiUtil;
import com.android.taflib.helpers.AccessibilityHelper;
import com.android.taflib.helpers.LocaleContextWrapper;

import de.greenrobot.event.EventBus;

/**
 * The launcher activity: hosts the main screen and the screens it opens, and leads the user to the
 * permissions that boost and clean need.
 */
public class MainActivity extends AppCompatActivity implements AppController {
   public static String TAG = "MainActivity";
   public static String ACTION_CHECK_PERMISSIONS = "com.android.cleaner.action.CHECK_PERMISSIONS";
   public static String ACTION_ACCESSIBILITY_ERROR = "com.android.cleaner.action.ACCESSIBILITY_ERROR";

   @Override
   protected void attachBaseContext(Context newBase) {
      // Wrapped before the base context attaches, so this activity's resources use the chosen
      // language; a later change needs a recreate (see RestartAppEvent).
      super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.settings().getLanguage()));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      UiUtil.applyTheme(this);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      // Only on a fresh start: after a configuration change the fragment manager restores the
      // shown screen, and adding here would stack a second main screen over it.
      if (savedInstanceState == null)
         getSupportFragmentManager().beginTransaction()
               .add(R.id.content, new MainFragment(), MainFragment.TAG).commit();
      processIntent(getIntent());
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Stored so getIntent() returns this intent rather than the one that first started the
      // activity.
      setIntent(intent);
      processIntent(intent);
   }

   private void processIntent(Intent intent) {
      if (ACTION_ACCESSIBILITY_ERROR.equals(intent.getAction()))
         MsgDialog.alertError(this, getString(R.string.msg_error_accessibilityServiceError));
      else if (ACTION_CHECK_PERMISSIONS.equals(intent.getAction()))
         checkConstraints();
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Sticky, so a RestartAppEvent posted while this activity was stopped is delivered once it
      // is visible again.
      EventBus.getDefault().registerSticky(this);
   }

   @Override
   protected void onStop() {
      EventBus.getDefault().unregister(this);
      super.onStop();
   }

   /** A language, theme or restore change: rebuilt once in the new settings. */
   public void onEventMainThread(RestartAppEvent event) {
      // Removed before recreating; otherwise the sticky event would be delivered again on the next
      // onStart and recreate the activity in a loop.
      EventBus.getDefault().removeStickyEvent(event);
      recreate();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         onBackPressed();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   /** Shows the screen of that tag (About, Boost or Clean; any other the main screen). */
   public void loadFragment(String tag, Bundle args, boolean addToBackStack) {
      Fragment fragment;
      if (AboutFragment.TAG.equals(tag))
         fragment = new AboutFragment();
      else if (BoostFragment.TAG.equals(tag))
         fragment = new BoostFragment();
      else if (CleanFragment.TAG.equals(tag))
         fragment = new CleanFragment();
      else
         fragment = new MainFragment();
      fragment.setArguments(args);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // The tag is kept as given, even when an unknown tag falls back to the main screen.
      transaction.replace(R.id.content, fragment, tag);
      if (addToBackStack)
         transaction.addToBackStack(tag);
      transaction.commit();
   }

   /** Leads the user to the overlay permission first, then to the accessibility service. */
   @Override
   public boolean checkConstraints() {
      if (ServerManager.hasStartConditions())
         return true;
      // Only one step per call: below API 23 the overlay check is passed over and the
      // accessibility service is asked for instead.
      if (!OverlayPermission.hasOverlayPermissionGranted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
               Uri.parse("package:" + getPackageName())));
      else if (!FeatureUtil.isAccessibilityServiceEnabled())
         AccessibilityHelper.openAccessibilitySettingsForEnable(this, this);
      // False even after a settings screen was opened, so the caller has to check again once the
      // user comes back.
      return false;
   }

   @Override
   public void upgrader() {
      ProHelper.purchasePro(this);
   }
}
