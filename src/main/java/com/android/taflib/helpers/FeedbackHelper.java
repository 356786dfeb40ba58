package com.android.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's mail app on a new mail to the given address.
 */
public class FeedbackHelper {

    public static void showSendEmailView(Context context, String emailAddress, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        IntentHelper.start(context, intent);
    }
}
