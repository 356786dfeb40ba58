package com.android.taflib.interfaces;

import androidx.fragment.app.Fragment;

/**
 * Lets a child look up sibling fragments by tag through the hosting container.
 */
public interface FragmentContainer {
    /**
     * Allow get the fragment associated with a given tag
     */
    Fragment getFragmentSup(String tag);

    /**
     * Allow get the fragment associated with a given tag
     */
    Fragment getFragment(String tag);
}
