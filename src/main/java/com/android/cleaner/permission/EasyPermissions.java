package com.android.cleaner.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentManager;

/**
 * Runtime permission requests made through the fragment of a PermissionCallbacks, so the result
 * comes back to that fragment's onRequestPermissionsResult.
 */
public class EasyPermissions {

    public static void requestPermissions(PermissionCallbacks callbacks, String rationale, int requestCode, String... perms) {
        // The fragment makes the request, so the result arrives at that fragment.
        callbacks.mFragment.requestPermissions(perms, requestCode);
    }

    /**
     * On grant runs the callbacks' runnable; on denial shows the rationale with a retry when the
     * system still allows asking, otherwise the error dialog.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults, PermissionCallbacks callbacks) {
        // Results for other request codes are ignored.
        if (requestCode != callbacks.mRequestCode)
            return;
        // An empty grantResults, as on an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0;
        // A single denied permission makes the whole request denied.
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        FragmentManager fm = callbacks.mFragment.getChildFragmentManager();
        // The dialogs are children of the callbacks' fragment.
        if (granted)
            callbacks.mOnGranted.run();
        else if (PermissionUtil.shouldShowRequestPermissionRationale(callbacks.mFragment, perms))
            PermissionUtil.PermissionRationaleDialog.newInstance(perms, requestCode, callbacks.mRationale, false)
                    .show(fm, PermissionUtil.FRAGMENT_DIALOG);
        else
            PermissionUtil.ErrorDialog.newInstance(callbacks.mRationale).show(fm, PermissionUtil.ErrorDialog.TAG);
    }
}
