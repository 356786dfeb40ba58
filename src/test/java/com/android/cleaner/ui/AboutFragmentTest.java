package com.android.cleaner.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.cleaner.App;
import com.android.cleaner.AppTestBase;
import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.cleaner.boost.BoostFragment;
import com.android.cleaner.clean.CleanFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen from the main screen's about icon, and the fragment host. */
public class AboutFragmentTest extends AppTestBase {

   private static String text(View view) {
      return ((TextView) view).getText().toString();
   }

   private static Intent click(MainActivity activity, int id) throws Exception {
      activity.findViewById(id).performClick();
      // Lets the click's posted work run; returns null when no activity was started.
      waitFor(() -> true);
      return shadowOf(activity).getNextStartedActivity();
   }

   @Test
   public void aboutShowsTheVersionAndTheDeveloper() throws Exception {
      MainActivity activity = openFromMain(R.id.action_about);
      assertEquals("About", activity.getSupportActionBar().getTitle());
      assertEquals("v1.0", text(activity.findViewById(R.id.tv_version)));
      assertEquals("Developed by Jordan Vale", text(activity.findViewById(R.id.developer)));
   }

   @Test
   public void legalNoticesAndContributionsOpenTheirPages() throws Exception {
      MainActivity activity = openFromMain(R.id.action_about);
      String[][] pages = {{"Legal notices", "licenses.html"}, {"Contributions", "contributions.html"}};
      int[] buttons = {R.id.show_legal_notices, R.id.show_contributions};
      // pages and buttons are parallel arrays: index i pairs a button with its dialog title and
      // asset.
      for (int i = 0; i < 2; i++) {
         click(activity, buttons[i]);
         Dialog dialog = ShadowDialog.getLatestDialog();
         assertEquals(pages[i][0], text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
         // The WebView is the first child of the dialog's custom view.
         WebView web = (WebView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
         assertEquals("file:///android_asset/" + pages[i][1], shadowOf(web).getLastLoadedUrl());
         // Opening the asset throws if the file is missing, so each page the dialog loads must
         // exist in assets.
         activity.getAssets().open(pages[i][1]).close();
         dialog.dismiss();
      }
   }

   @Test
   public void rateContactAndSocialIconsStartTheirIntents() throws Exception {
      MainActivity activity = openFromMain(R.id.action_about);
      assertEquals("market://details?id=com.android.cleaner", click(activity, R.id.rate).getDataString());
      Intent mail = click(activity, R.id.contact_us);
      assertEquals(Intent.ACTION_SENDTO, mail.getAction());
      assertEquals("mailto:" + App.VENDOR_EMAIL, mail.getDataString());
      assertEquals("Cleaner", mail.getStringExtra(Intent.EXTRA_SUBJECT));
      assertEquals("http://www.facebook.com/exampleapps", click(activity, R.id.social_facebook).getDataString());
      assertEquals("http://plus.google.com/100000000000000000000", click(activity, R.id.social_gplus).getDataString());
      assertEquals("http://twitter.com/android", click(activity, R.id.social_twitter).getDataString());
   }

   @Test
   public void upgradeUnpaidLeavesTheAppFreeAndPROHidesIt() throws Exception {
      MainActivity activity = openFromMain(R.id.action_about);
      assertTrue(activity.findViewById(R.id.upgrade).isShown());
      click(activity, R.id.upgrade);
      // Tapping upgrade without paying does not make the app Pro.
      assertFalse(App.isPro());

      App.settings().setIsAppUpgraded(true);
      // Reopened so the screen is built with the upgraded flag already set.
      activity = openFromMain(R.id.action_about);
      assertFalse(activity.findViewById(R.id.upgrade).isShown());
   }

   @Test
   public void fragmentWrapperShowsAboutCleanAndBoostUnderItsToolbar() throws Exception {
      Class<?>[] fragments = {AboutFragment.class, CleanFragment.class, BoostFragment.class};
      // KEY_FRAGMENT values 2, 3 and 4 pick About, Clean and Boost, so fragments[key - 2] is the
      // expected class.
      for (int key = 2; key <= 4; key++) {
         Intent intent = new Intent(context(), FragmentWrapperActivity.class)
               .putExtra(FragmentWrapperActivity.KEY_FRAGMENT, key);
         AppCompatActivity activity = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
         waitFor(() -> true);
         Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
         assertEquals(fragments[key - 2], fragment.getClass());
         assertTrue(fragment.getView().isShown());
         assertTrue(activity.findViewById(R.id.toolbar).isShown());
      }
   }
}
