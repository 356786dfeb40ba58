package com.android.cleaner.prefs;

/***
 * Gives access to the dismiss listeners of the dialog
 * representing action parameters.
 */
public interface ActionParamsInterface {
   /**
    * Returns the listener registry shared with the dialog.
    */
   ActionParamsDialog listeners();
}
