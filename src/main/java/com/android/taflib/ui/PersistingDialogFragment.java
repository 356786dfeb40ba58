/*
 * DialogFragment that keeps its instance across configuration changes, so the dialog and its state
 * outlive an Activity rebuild. While the instance is retained, it also stops the dialog from being
 * dismissed when the fragment's view is destroyed. Lifecycle steps are logged only in debug
 * builds.
 */
package com.android.taflib.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;

/**
 * DialogFragment that retains its instance so the dialog survives
 * configuration changes.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PersistingDialogFragment extends DialogFragment {
	public static String TAG = "PersistingDialogFragment";

	/**
	 * False before a dialog has been created, and false when one exists but is hidden.
	 */
	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Gtaf.isDebug())
			LogHelper.log(TAG, "onCreate");

		// Keeps this fragment object, and the fields of its subclasses, when the Activity is
		// rebuilt after a configuration change.
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		// The cast assumes the dialog is an AppCompatDialog; any other dialog type throws
		// ClassCastException here.
		AppCompatDialog dialog = (AppCompatDialog) getDialog();

		// keep a retained dialog from being dismissed when its view is destroyed
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);

		super.onDestroyView();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

	}

	@Override
	public void onPause() {
		super.onPause();
		
		if (Gtaf.isDebug())
			LogHelper.log(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Gtaf.isDebug())
			LogHelper.log(TAG, "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();

		if (Gtaf.isDebug())
			LogHelper.log(TAG, "onStop");

	}
}
