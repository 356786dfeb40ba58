package com.android.taflib.ui;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.taflib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
   @Test
   public void aHighStarOpensTheStorePageALowOneTheFeedbackMailAndEitherCountsAsRated() {
      ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
      // The theme is set before setup, which builds the activity.
      controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
      FragmentActivity activity = controller.setup().get();
      for (int star : new int[]{R.id.star5, R.id.star1}) {
         new RateDialog().show(activity.getSupportFragmentManager(), null);
         // Runs the pending fragment transaction so the dialog exists.
         shadowOf(Looper.getMainLooper()).idle();
         ShadowDialog.getLatestDialog().findViewById(star).performClick();
         Intent next = shadowOf(activity).getNextStartedActivity();
         // Five stars open a market link, one star a mailto link.
         assertEquals(star == R.id.star5 ? "market" : "mailto", next.getData().getScheme());
      }
      // A new instance is also refused after either star, so the rated state outlives the dialog.
      assertFalse(new RateDialog().canBeShown());
   }
}
