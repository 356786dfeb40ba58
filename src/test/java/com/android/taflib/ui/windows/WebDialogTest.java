package com.android.taflib.ui.windows;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
   @Test
   public void showsTheAssetPageUnderItsTitle() {
      ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
      // The theme is set before setup, which builds the activity.
      controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
      FragmentActivity activity = controller.setup().get();
      new WebDialog(activity, "Licences", "licenses.html", WebDialog.SRC_TYPE_ASSET)
            .show(activity.getSupportFragmentManager());
      // Runs the pending show transaction so the dialog exists.
      shadowOf(Looper.getMainLooper()).idle();
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertEquals("Licences", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
      // The web view is the first child of the dialog's custom frame.
      WebView web = (WebView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
      // SRC_TYPE_ASSET turns the file name into an android_asset URL.
      assertEquals("file:///android_asset/licenses.html", shadowOf(web).getLastLoadedUrl());
   }
}
