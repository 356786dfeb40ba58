package com.android.taflib.interfaces;

/**
 * The activity implements this interface when needs to do something special that require
 */
public interface ICustomActivity {
    /**
     * Check if all ui change and message have been saved
     */
    boolean isStateSaved();
}
