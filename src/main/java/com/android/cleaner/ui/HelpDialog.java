/*
 * Shows the fixed help layout in an alert dialog with an icon, a title and one Close button, and
 * reports both Close and cancel to a single optional dismiss listener.
 */
package com.android.cleaner.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.cleaner.R;
import com.android.taflib.ui.PersistingDialogFragment;

public class HelpDialog extends PersistingDialogFragment {

	/**
	 * Optional listener, called with the dialog both by the Close button and on cancel, so the
	 * caller gets one notification for either way out.
	 */
	DialogInterface.OnDismissListener mOnDismissListener;
	/**
	 * Theme passed to the builder; it stays 0 unless setTheme runs before onCreateDialog.
	 */
	private int mTheme;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);
		builder.setIcon(R.drawable.ic_help_mini);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null parent; the view is attached to the dialog through setView.
		View view = inflater.inflate(R.layout.dialog_help, null);
		builder.setView(view);
		builder.setTitle(R.string.uiHelp_dialogTitle);
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(di);
				}
			}
		});
		return builder.create();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	public void setTheme(int themeResId) {
		mTheme = themeResId;
	}
}
