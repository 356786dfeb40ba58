package com.android.uitasks;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UiTaskOverlayTest {
   @Test
   public void callbacksComeInOrderAndAFailedShowIsReported() throws Exception {
      Context app = RuntimeEnvironment.getApplication();
      View view = new View(app);
      List<String> calls = new ArrayList<>();
      UiTaskOverlay overlay = new UiTaskOverlay(app, app) {
         protected View onCreateView() { return view; }
         protected void onProgress(float progress, String pkg) { calls.add("progress " + progress + " " + pkg); }
      };
      overlay.addListener(new UiTaskOverlay.Listener() {
         public void onCloseClicked() { calls.add("close"); }
         public void onHidden() { calls.add("hidden " + overlay.isShown()); }
         // The apps end their action here, which hides the overlay once more.
         public void onPreHide() { calls.add("preHide"); overlay.hide(); }
         public void onPreShow() { calls.add("preShow"); }
         public void onShowFailed() { calls.add("showFailed " + overlay.isShown()); }
         public void onShown() { calls.add("shown " + overlay.isShown()); }
      });
      overlay.show();
      // A second show while shown gives no second preShow or shown.
      overlay.show();
      shadowOf(Looper.getMainLooper()).idle();
      // Progress comes from another thread; onProgress is seen only after the main looper runs.
      Thread thread = new Thread(() -> overlay.updateProgress(0.5f, "A"));
      thread.start();
      thread.join();
      shadowOf(Looper.getMainLooper()).idle();
      // onPreHide calls hide again, yet onHidden comes once, with isShown already false.
      overlay.hide();
      // A view can't be in two windows.
      ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view, new WindowManager.LayoutParams());
      // The view is already in a window, so show fails after preShow and the overlay stays hidden.
      overlay.show();
      assertEquals(Arrays.asList("preShow", "shown true", "progress 0.5 A", "preHide", "hidden false", "preShow", "showFailed false"), calls);
   }
}
