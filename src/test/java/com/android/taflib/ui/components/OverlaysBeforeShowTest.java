package com.android.taflib.ui.components;

import android.content.Context;

import com.android.taflib.ui.components.overlayor.CancelOverlay;
import com.android.taflib.utils.AnchorOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Overlays set up before they are shown, or after they are hidden. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysBeforeShowTest {
   Context context = RuntimeEnvironment.getApplication();

   @Test
   public void fullscreenAndHoverCanBeSetWhileNotShown() {
      AnchorOverlay anchor = new AnchorOverlay(context);
      // The overlay was never shown; its state must still be settable and readable.
      anchor.setFullscreen(true);
      assertTrue(anchor.isFullscreen());
      // Toggling from true gives false.
      anchor.toggleFullscreen();
      assertFalse(anchor.isFullscreen());

      CancelOverlay cancel = new CancelOverlay(context);
      // Set before show as well.
      cancel.enableHoverState(true);
      assertTrue(cancel.isHoveringStateEnabled());
   }
}
