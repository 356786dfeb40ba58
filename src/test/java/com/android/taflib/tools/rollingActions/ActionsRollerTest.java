package com.android.taflib.tools.rollingActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ActionsRollerTest {
   @Test
   public void stopsOnAFailedAction() {
      final List<String> ran = new ArrayList<>();
      ActionsRoller roller = new ActionsRoller();
      // "never" must not run, because the action before it fails.
      for (final String tag : new String[]{"ok", "fail", "never"})
         roller.addAction(new AbstractAction(tag) {
            @Override
            public void run() {
               ran.add(getTag());
               sendResult(!getTag().equals("fail"));
            }
         });
      // The actions answer inside run(), so all the rolling is over when this returns.
      roller.startRolling();
      assertEquals(Arrays.asList("ok", "fail"), ran);
      assertFalse(roller.isRolling());
      // Two of three actions ran, the failed one included: 2 / 3 ≈ 0.667.
      assertEquals(2f / 3, roller.getProgress(), 1e-6);
      // Index 1 is the "fail" action.
      assertFalse(roller.getResultMessagesList().get(1).getState());
   }
}
