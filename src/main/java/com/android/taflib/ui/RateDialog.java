/*
 * Asks the user to rate the app, rationing how often the prompt appears by using counters kept in
 * a private SharedPreferences file. canBeShown reads the rated flag, the prompt count and the last
 * prompt time to decide. Building the dialog logs a prompt, and dismissing it stamps the time
 * again. Four or five stars open the store page, while one to three stars open a feedback email;
 * either choice marks the app rated.
 */
package com.android.taflib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.android.taflib.Gtaf;
import com.android.taflib.R;
import com.android.taflib.helpers.FeedbackHelper;
import com.android.taflib.helpers.MarketHelper;
import com.android.taflib.helpers.PackageHelper;

public class RateDialog extends PersistingDialogFragment {

	private static String VENDOR_NAME = "Sample+Vendor";
	private static String VENDOR_EMAIL = "contact@vendor.example";

	private static final int DAYS_UNTIL_PROMPT = 10;
	private static final int DAYS_BETWEEN_PROMPTS = 30;
	private static final int MAX_PROMPTS = 3;
	private static final String PREF_PROMPT_COUNT = "prefPromptCount";
	private static final String PREF_LAST_PROMPT_TIME = "prefPromptTime";
	private static final String PREF_RATED = "prefRated";

	private int mTheme;
	String mTitle = "";
	SharedPreferences mPrefs;

	/**
	 * Reads the global context at construction, so it must already be set before this fragment is
	 * created.
	 */
	public RateDialog() {
		mTitle = PackageHelper.getAppLabel(Gtaf.getContext());
		mPrefs = Gtaf.getContext().getSharedPreferences("rateDialog", Context.MODE_PRIVATE);
	}

	/**
	 * Falls back to the app's first install time when no prompt time has been stored yet.
	 */
	private long getLastPromptTime() {
		long firstInstalled = PackageHelper.getAppFirstInstallTime(Gtaf.getContext(), Gtaf.getContext().getPackageName());
		return mPrefs.getLong(PREF_LAST_PROMPT_TIME, firstInstalled);
	}

	private long getPromptCount() {
		return mPrefs.getLong(PREF_PROMPT_COUNT, 0);
	}

	private boolean getRated() {
		return mPrefs.getBoolean(PREF_RATED, false);
	}

	private void setLastPromptTime(long time) {
		// commit writes to storage synchronously, so the new value is on disk before the next
		// check.
		mPrefs.edit().putLong(PREF_LAST_PROMPT_TIME, time).commit();
	}

	private void setPromptCount(long count) {
		mPrefs.edit().putLong(PREF_PROMPT_COUNT, count).commit();
	}

	private void setRated(boolean rated) {
		mPrefs.edit().putBoolean(PREF_RATED, rated).commit();
	}

	/**
	 * Days are whole days found by integer division of milliseconds, so 10.9 days counts as 10.
	 * The first prompt needs more than 10 days since install, so day 11 is the earliest. Later
	 * prompts need more than 30 days since the last one. After 3 prompts, or once the app is
	 * rated, this returns false.
	 */
	public boolean canBeShown() {
		if (!getRated() && getPromptCount() < MAX_PROMPTS) {
			// If the stored time is later than the current clock, the result is negative and the
			// dialog is not shown.
			long daysSinceLastShown = (System.currentTimeMillis() - getLastPromptTime()) / (1000 * 60 * 60 * 24);
			if ((getPromptCount() == 0 && daysSinceLastShown <= DAYS_UNTIL_PROMPT)
					|| (getPromptCount() > 0 && daysSinceLastShown <= DAYS_BETWEEN_PROMPTS))
				return false;
			else
				return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs each time onCreateDialog builds the dialog, so every build counts toward MAX_PROMPTS.
	 */
	void logPrompt() {
		setLastPromptTime(System.currentTimeMillis());
		setPromptCount(getPromptCount() + 1);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context ctx = getActivity();

		// mTheme stays 0 unless setTheme is called before the dialog is created.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);

		builder.setIcon(PackageHelper.getAppIcon(ctx, ctx.getPackageName()));
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
		TextView messageView = (TextView) v.findViewById(R.id.message);
		final View star1 = v.findViewById(R.id.star1);
		final View star2 = v.findViewById(R.id.star2);
		final View star3 = v.findViewById(R.id.star3);
		final View star4 = v.findViewById(R.id.star4);
		final View star5 = v.findViewById(R.id.star5);

		String content = ctx.getResources().getString(R.string.msg_rateApp);
		// When the text has no line breaks, a break goes after each period, and then spaces after
		// a break are stripped: "Rate it. Thanks." becomes "Rate it.\nThanks.\n".
		if (!content.contains(".\n"))
			content = content.replace(".", ".\n");
		content = content.replaceAll("\n\\s+", "\n");

		messageView.setText(content);
		builder.setView(v);
		builder.setTitle(mTitle);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MarketHelper.showProductPage(ctx);
				setRated(true);
			}
		});
		// Does nothing itself; the dismissal it causes still runs onDismiss, which restarts the
		// 30-day wait.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		View.OnClickListener oclRate = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Four or five stars send the user to the store; one to three stars send feedback
				// by email instead.
				if (v == star5 || v == star4) {
					MarketHelper.showProductPage(ctx);
				} else {
					FeedbackHelper.showSendEmailView(ctx, VENDOR_EMAIL, PackageHelper.getAppLabel(ctx));
				}
				// Any star, even a low one, counts as rated, so canBeShown will not offer the
				// dialog again.
				setRated(true);
				dismiss();
			}
		};
		star1.setOnClickListener(oclRate);
		star2.setOnClickListener(oclRate);
		star3.setOnClickListener(oclRate);
		star4.setOnClickListener(oclRate);
		star5.setOnClickListener(oclRate);

		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// Back presses and outside touches are turned off, so only the buttons or a star close the
		// dialog.
		builder.setCancelable(false);
		final AppCompatDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		setCancelable(false);
		logPrompt();

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Stamps the time again on close, so the next gap counts from when the dialog was closed,
		// not when it was built.
		setLastPromptTime(System.currentTimeMillis());
	}

	/**
	 * Takes effect only if called before onCreateDialog runs.
	 */
	public void setTheme(int theme) {
		mTheme = theme;
	}

	/**
	 * Replaces the app label set in the constructor; has an effect only before the dialog is
	 * built.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}
}
