package com.android.cleaner;

/**
 * What the screens ask of the activity that hosts them.
 */
public interface AppController {
   /** True when boost and clean can start; otherwise leads the user to what is missing. */
   boolean checkConstraints();

   /** Starts the PRO purchase. */
   void upgrader();
}
