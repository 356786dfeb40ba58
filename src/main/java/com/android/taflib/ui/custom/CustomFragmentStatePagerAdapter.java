/*
 * Pager adapter whose state saving can be switched off: saveState hands back the
 * FragmentStatePagerAdapter state only while saving is enabled, which is the default. getCount
 * returns zero and getItem null, so it shows no pages unless a subclass overrides them.
 */
package com.android.taflib.ui.custom;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    // DECLARATIONS =============================================

    private boolean mSaveState;

    // OVERRIDES ================================================

    /**
     * Custom adapter that can enable or disable state saving
     * @param fm
     */
    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mSaveState = true;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    // METHODS ================================================

    public void enableSaveState(boolean enabled){
        mSaveState = enabled;
    }

    @Override
    public Parcelable saveState() {
        // When saving is off, null is returned, so no fragment states are kept for the pager to
        // restore.
        if(mSaveState) {
            return super.saveState();
        }
        return null;
    }
}
