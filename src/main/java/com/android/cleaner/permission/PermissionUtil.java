/*
 * Checks and requests the storage read and write permissions, and supplies the dialogs used around
 * that request. hasStoragePermissionsGranted runs the runtime check against the application
 * context. requestStoragePermissions passes a request to EasyPermissions, with a message taken
 * from resources and the caller's callbacks. PermissionRationaleDialog keeps the permissions,
 * request code, message and finish flag in its fragment arguments, and its OK button asks again
 * through the parent fragment. ErrorDialog shows a message, and its OK button finishes the
 * activity.
 */
package com.android.cleaner.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.cleaner.App;
import com.android.cleaner.R;

/***
 * Methods related to requesting permissions for read and write
 * access to the sdcard.
 */
public class PermissionUtil {
    public static final String FRAGMENT_DIALOG = "dialog";
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Below Android M, permissions are granted at install, so the check is skipped and true is
     * returned. From M on, the loop returns false at the first permission not granted, and an
     * empty array yields true.
     */
    public static boolean hasPermissionsGranted(@NonNull final Context context, @NonNull final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasStoragePermissionsGranted() {
        return hasPermissionsGranted(App.getContext(), STORAGE_PERMISSIONS);
    }

    /**
     * The request code 55002 is the same one SettingsFragment passes to its PermissionCallbacks.
     */
    public static void requestStoragePermissions(Context context, PermissionCallbacks permissionCallbacks) {
        EasyPermissions.requestPermissions(permissionCallbacks, context.getResources().getString(R.string.permission_storage_request),
                55002, STORAGE_PERMISSIONS);
    }

    /**
     * A rationale dialog used to retry the permission request.
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        /**
         * Argument keys written by newInstance and read by onCreateDialog, so both sides must use
         * the same key for each value.
         */
        static String KEY_PERMISSIONS = "keyPermissions";
        static String KEY_REQUEST_CODE = "keyRequestCode";
        static String KEY_MSG = "keyMsg";
        static String KEY_FINISH = "keyFinish";

        /**
         * Cancel handler: it finishes the hosting activity only when the finish flag given to
         * newInstance was true; otherwise the dialog just closes.
         */
        class FinishOnNegativeListener implements DialogInterface.OnClickListener {
            boolean finish;

            FinishOnNegativeListener(boolean finish) {
                this.finish = finish;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //noinspection ConstantConditions
                if (finish)
                    getActivity().finish();
            }
        }

        /**
         * OK handler: asks again through the fragment that shows this dialog (EasyPermissions uses
         * its child fragment manager), so the result reaches that fragment's callbacks.
         */
        class RetryPermissionListener implements DialogInterface.OnClickListener {
            final String[] permissions;
            final int requestCode;

            RetryPermissionListener(String[] permissions, int requestCode) {
                this.permissions = permissions;
                this.requestCode = requestCode;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the stored permissions and request code unchanged, so the result arrives
                // with the original code.
                getParentFragment().requestPermissions(permissions, requestCode);
            }
        }

        /***
         * Creates a new RationaleDialog
         */
        public static PermissionRationaleDialog newInstance(String[] permissions, int requestCode, String msg, boolean finish) {
            // Values go into the fragment arguments rather than fields, because the framework
            // keeps arguments when it recreates the fragment.
            Bundle args = new Bundle();
            args.putStringArray(KEY_PERMISSIONS, permissions);
            args.putInt(KEY_REQUEST_CODE, requestCode);
            args.putString(KEY_MSG, msg);
            args.putBoolean(KEY_FINISH, finish);
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Needs the arguments set by newInstance; a dialog made with the bare constructor has none
         * to read.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //noinspection ConstantConditions
            final String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            final int requestCode = getArguments().getInt(KEY_REQUEST_CODE);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    .setPositiveButton(android.R.string.ok, new RetryPermissionListener(permissions, requestCode))
                    .setNegativeButton(android.R.string.cancel, new FinishOnNegativeListener(getArguments().getBoolean(KEY_FINISH)))
                    .create();
        }
    }


    /**
     * A dialog with an OK button that acknowledges an error.
     */
    public static class ErrorDialog extends DialogFragment {
        public static String TAG = "PermissionUtil$ErrorDialog";
        private static final String ARG_MESSAGE = "message";

        /**
         * Keeps the activity captured when the dialog was created and finishes it on OK.
         */
        class FinishActivityListener implements DialogInterface.OnClickListener {
            Activity mActivity;

            FinishActivityListener(Activity activity) {
                mActivity = activity;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        }

        /**
         * Same pattern as the rationale dialog: the message lives in the arguments, so it survives
         * recreation.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new FinishActivityListener(activity))
                    .create();
        }
    }

    /**
     * Returns true as soon as any one permission needs a rationale, and false for an empty array
     * or when none does.
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Fragment fragment, @NonNull String[] permissions) {
        for (String p : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }
}
