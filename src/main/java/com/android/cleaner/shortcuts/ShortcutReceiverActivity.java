/*
 * Turns a launcher shortcut tap into an AppService start and closes at once without showing
 * anything. A fresh launch and a reused instance (onNewIntent) both go through processIntent,
 * which maps the shortcut action to the matching service action.
 */
package com.android.cleaner.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.cleaner.logic.AppService;
import com.android.cleaner.logic.ServerManager;

public class ShortcutReceiverActivity extends Activity {

    public static String ACTION_CLEAN = "com.android.cleaner.shortcut.action.clean";
    public static String ACTION_BOOST = "com.android.cleaner.shortcut.action.boost";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        processIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    void processIntent(Intent intent) {
        if (intent != null) {
            Intent start = new Intent(this, AppService.class);

            if (ACTION_CLEAN.equals(intent.getAction())) {
                start.setAction(AppService.ACTION_CLEAN);
            } else if (ACTION_BOOST.equals(intent.getAction())) {
                start.setAction(AppService.ACTION_BOOST);
            }

            // Added on every path, including an action that matches neither shortcut. In that case
            // the service intent is started with no action set.
            start.putExtra(AppService.ARG_FROM_WIDGET, "");

            ServerManager.startService(this, start);
        }

        // Runs even for a null intent, so the activity never stays on screen.
        finish();
    }
}
