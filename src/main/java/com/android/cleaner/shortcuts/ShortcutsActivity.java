/*
 * Shows a screen with two choices, each of which requests a launcher shortcut and then closes the
 * screen. Each shortcut opens ShortcutReceiverActivity with the clean or boost action, and that
 * activity starts the matching service work. createCleanShortcut and createBoostShortcut follow
 * the same steps and differ only in action, ID, label and icon. Before the screen attaches, its
 * context is wrapped with the language from App settings.
 */
package com.android.cleaner.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.taflib.helpers.LocaleContextWrapper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MsgHelper;

/**
 * Adds clean and boost shortcuts to the launcher.
 */
public class ShortcutsActivity extends AppCompatActivity {

    public static String TAG = ShortcutsActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate and used for the ShortcutManager and the shortcut builder.
     * It is null until then.
     */
    private Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
    }

    /**
     * On API 26+ it asks ShortcutManager to pin. Older versions use the launcher install
     * broadcast. The toast shows once the request is made, even if the user declines; a launcher
     * that cannot pin gets no request and no toast.
     */
    void createBoostShortcut() {
        Intent i = new Intent(this, ShortcutReceiverActivity.class);
        i.setAction(ShortcutReceiverActivity.ACTION_BOOST);
        // NEW_TASK with CLEAR_TASK makes a shortcut tap start the receiver in a fresh task,
        // clearing any activities already in that task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager sm = mContext.getSystemService(ShortcutManager.class);

                if (sm.isRequestPinShortcutSupported()) {
                    // The ID "boost" is fixed, so every request from this method uses the same
                    // shortcut ID.
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(mContext, "boost")
                            .setShortLabel(getString(R.string.uiMain_boost))
                            .setIcon(Icon.createWithResource(mContext, R.drawable.ic_shortcut_boost))
                            .setIntent(i)
                            .build();

                    // No callback is passed, so the code never learns whether the user accepted
                    // the pin.
                    sm.requestPinShortcut(shortcutInfo, null);
                } else {
                    return;
                }
            } else {
                i.putExtra("duplicate", false);

                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                intent.putExtra(
                        Intent.EXTRA_SHORTCUT_NAME,
                        getResources().getString(R.string.uiMain_boost)
                );

                intent.putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_shortcut_boost)
                );

                // The broadcast carries the shortcut's target intent, label and icon resource in
                // its extras.
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(intent);
            }
            MsgHelper.toastSlow(getApplicationContext(), R.string.shortcut_createdMsg);
        } catch (Exception e) {
            // Any exception, including one from the system service or the broadcast, is logged,
            // and the toast is skipped.
            LogHelper.logx(e);
        }
    }

    /**
     * Same steps as createBoostShortcut, with the clean action, the ID "clean", and the clean
     * label and icon. The same toast rules apply.
     */
    void createCleanShortcut() {
        Intent i = new Intent(this, ShortcutReceiverActivity.class);
        i.setAction(ShortcutReceiverActivity.ACTION_CLEAN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager sm = mContext.getSystemService(ShortcutManager.class);

                if (sm.isRequestPinShortcutSupported()) {
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(mContext, "clean")
                            .setShortLabel(getString(R.string.uiMain_clean))
                            .setIcon(Icon.createWithResource(mContext, R.drawable.ic_shortcut_clean))
                            .setIntent(i)
                            .build();

                    // As with boost, the request returns before the user answers, so the toast
                    // that follows does not mean the shortcut exists.
                    sm.requestPinShortcut(shortcutInfo, null);
                } else {
                    // Returning here skips the toast, so an unsupported launcher gets no feedback.
                    return;
                }
            } else {
                i.putExtra("duplicate", false);

                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                intent.putExtra(
                        Intent.EXTRA_SHORTCUT_NAME,
                        getResources().getString(R.string.uiMain_clean)
                );

                intent.putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_shortcut_clean)
                );

                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(intent);
            }
            MsgHelper.toastSlow(getApplicationContext(), R.string.shortcut_createdMsg);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        // Must be set before either click handler can run, since both create methods read
        // mContext.
        this.mContext = this;

        setTitle(R.string.shortcut_title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts);

        View shortcutClean = findViewById(R.id.shortcut_clean);
        View shortcutBoost = findViewById(R.id.shortcut_boost);

        shortcutClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCleanShortcut();
                // The screen closes right after the request from either button, whether or not the
                // shortcut was created.
                finish();
            }
        });

        shortcutBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBoostShortcut();
                finish();
            }
        });
    }
}
