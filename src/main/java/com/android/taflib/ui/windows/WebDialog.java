package com.android.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.android.taflib.ui.PersistingDialogFragment;

/**
 * Dialog that shows a web page under a title; with SRC_TYPE_ASSET the page is a file of the
 * app's assets folder. Title and source travel as arguments, so a recreated dialog shows the
 * same page.
 */
public class WebDialog extends PersistingDialogFragment {
    public static final int SRC_TYPE_ASSET = 0;
    private static final String KEY_TITLE = "title", KEY_SOURCE = "source", KEY_SRC_TYPE = "srcType";

    public WebDialog() {
    }

    public WebDialog(Context context, String title, String source, int srcType) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_SOURCE, source);
        args.putInt(KEY_SRC_TYPE, srcType);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String source = args.getString(KEY_SOURCE);
        WebView webView = new WebView(getActivity());
        webView.loadUrl(args.getInt(KEY_SRC_TYPE) == SRC_TYPE_ASSET ? "file:///android_asset/" + source : source);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show(FragmentManager fm) {
        show(fm, "WebDialog");
    }
}
