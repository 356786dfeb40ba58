package com.android.cleaner.permission;

import androidx.fragment.app.Fragment;

/**
 * One permission request of a fragment: what it asks for, the rationale shown on denial and what
 * runs once everything is granted. The tag tells the caller which of its actions to resume.
 */
public class PermissionCallbacks {
    /**
     * Package-private, so EasyPermissions reads these fields directly.
     */
    final Fragment mFragment;
    final String[] mPermissions;
    final int mRequestCode;
    final String mRationale;
    final Runnable mOnGranted;
    /**
     * Starts empty. It becomes null only if setTag is given null.
     */
    private String mTag = "";

    public PermissionCallbacks(Fragment fragment, String[] permissions, int requestCode, String rationale, Runnable onGranted) {
        mFragment = fragment;
        mPermissions = permissions;
        mRequestCode = requestCode;
        mRationale = rationale;
        mOnGranted = onGranted;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
