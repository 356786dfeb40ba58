package com.android.taflib.ui.components;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RichTextViewTest {
   @Test
   public void aMarkerWithNoDrawableStaysTextAndTheParseFinishes() {
      RichTextView view = new RichTextView(RuntimeEnvironment.getApplication());
      boolean[] finished = {false};
      Runnable callback = () -> finished[0] = true;
      view.addOnParseFinishedCallback(callback);
      // No drawable matches this marker, so it must stay as text.
      view.setText("Tap {{no_such_image}} to start");
      // The callback is checked right after this call, so it must run even when nothing was
      // replaced.
      view.parseContent();
      assertTrue(finished[0]);
      assertEquals("Tap {{no_such_image}} to start", view.getText().toString());
   }
}
