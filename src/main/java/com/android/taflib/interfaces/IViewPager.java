package com.android.taflib.interfaces;

/**
 * The tag selects which pager the swipe setting applies to.
 */
public interface IViewPager {
    /**
     * Allows enable or disable the swipe for the fragments
     */
    void enableSwipe(String tag, boolean enable);
}
