/*
 * Static helpers show themed alert and yes/no confirm dialogs from any thread. Each entry point
 * resolves what it can up front, then posts the build-and-show work to the main looper, where it
 * is skipped if the activity is finishing. alert holds the shared logic, and alertAppMsg,
 * alertError and alertImportant only fix the AlertType. createDialog supplies the themed builder
 * that alert starts from.
 */
package com.android.cleaner.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.cleaner.R;
import com.android.cleaner.pro.ProHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.ThemeHelper;

public class MsgDialog {

	/**
	 * Short form with the default OK caption and no callback.
	 */
	public static void alert(final AlertType type, final Activity activity, final String message) {
		alert(type, activity, message, null, null);
	}

	public static void alert(final AlertType type, final Activity activity, final String message, final String btnCaption, final Runnable btnCallback) {
		try {
			String title = ProHelper.getAppTitle(activity);
			// The -1 icon and the app title stay for INFO, WARNING and SUCCESS; ERROR, for
			// example, swaps in msg_error_title and the error icon.
			int iconResourceId = -1;

			if (type == AlertType.ERROR) {
				title = activity.getResources().getString(R.string.msg_error_title);
				iconResourceId = R.drawable.ic_alert_error_small;
			} else if (type == AlertType.APP) {
				title = ProHelper.getAppTitle(activity);
				iconResourceId = R.mipmap.ic_launcher;
			}
			// A separate if rather than else-if, but the types are exclusive, so at most one
			// branch applies.
			if (type == AlertType.IMPORTANT) {
				title = ProHelper.getAppTitle(activity);
				iconResourceId = R.drawable.ic_alert_info_small;
			}

			// The anonymous Runnable can capture only final locals, so the mutable title and icon
			// are copied.
			final String finalTitle = title;
			final int finalIconResourceId = iconResourceId;

			// Only the title lookup and the posting are inside the try. Exceptions thrown while
			// building or showing the dialog inside run() are not caught here, so an activity that
			// finished before the post ran gets no dialog.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (activity.isFinishing()) return;
					AlertDialog.Builder builder = createDialog(activity, finalTitle, message, finalIconResourceId);
					// This replaces the tafDialog_ok button that createDialog set. A null caption
					// falls back to the platform OK string, and the callback runs only if one was
					// given.
					builder.setPositiveButton((btnCaption == null) ? activity.getString(android.R.string.ok) : btnCaption, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (btnCallback != null) btnCallback.run();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});

		} catch (Exception e) {
			LogHelper.logx(e);
		}
	}

	public static void alertAppMsg(Activity activity, String message) {
		alert(AlertType.APP, activity, message);
	}

	public static void alertError(Activity activity, String message) {
		alert(AlertType.ERROR, activity, message);
	}

	public static void alertError(Activity activity, String message, String btnCaption, Runnable btnCallback) {
		alert(AlertType.ERROR, activity, message, btnCaption, btnCallback);
	}

	public static void alertImportant(Activity activity, String message) {
		alert(AlertType.IMPORTANT, activity, message);
	}

	public static void confirm(final Activity activity, final String message, final Runnable okCallback) {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Checked when the post runs, not when it is made, because the activity may
					// finish in between.
					if (activity.isFinishing()) return;
					String title = activity.getResources().getString(R.string.msg_confirm_title);
					int themeResourceId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeResourceId);
					builder.setIcon(R.drawable.ic_alert_warning_small);
					builder.setTitle(title);
					builder.setMessage(message);
					// No has no listener, so it only closes the dialog; okCallback runs only on
					// Yes.
					builder.setNegativeButton(R.string.no, null);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (okCallback != null) okCallback.run();
						}
					});
					builder.create().show();
				}
			});
		} catch (Exception e) {
			LogHelper.logx(e);
		}
	}

	public static AlertDialog.Builder createDialog(Activity activity, String title, String message, int iconResourceId) {
		// Resolves the dialog theme from the customDialog attribute of the activity's theme.
		int themeResourceId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeResourceId);
		builder.setIcon(iconResourceId);
		builder.setTitle(title);
		builder.setMessage(message);
		// The builder is returned unshown; callers may replace this listener-less OK button and
		// must create and show the dialog themselves.
		builder.setPositiveButton(R.string.tafDialog_ok, null);
		return builder;
	}

	/**
	 * In alert only APP, ERROR and IMPORTANT change the title or icon; the other values keep the
	 * defaults.
	 */
	enum AlertType {
		APP,
		INFO,
		WARNING,
		ERROR,
		SUCCESS,
		IMPORTANT,
	}

}
