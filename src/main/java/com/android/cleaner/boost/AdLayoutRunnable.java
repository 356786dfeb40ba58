/*
 * Inflates the ad layout from the fragment's activity and styles its call-to-action image with a
 * tinted icon and a theme-resolved background. It reads both the fragment's activity and its
 * stored application context.
 */
package com.android.cleaner.boost;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cleaner.R;
import com.android.cleaner.utils.UiUtil;
import com.android.taflib.helpers.ThemeHelper;
import com.android.taflib.helpers.ViewHelper;

/**
 * Fills in the ad layout's call-to-action icon and background; fragment has to be set, and
 * attached to an activity, before this runs.
 */
class AdLayoutRunnable implements  Runnable {
    BoostFragment fragment;

    @Override
    public void run() {
        // With a null parent, no container layout params are applied, and the inflated view is not
        // attached to any parent here.
        View v = fragment.getActivity().getLayoutInflater().inflate(R.layout.ads_layout, null);

        TextView adTitle = (TextView) v.findViewById(R.id.ad_title);
        ImageView adIcon = (ImageView) v.findViewById(R.id.ad_icon);
        ImageView callToAction = (ImageView) v.findViewById(R.id.ad_call_to_action);

        Drawable callToActionIcon = UiUtil.tintIcon(fragment.getActivity(), R.drawable.ic_getapp);

        // The background id comes from a theme attribute, so it follows whichever theme the
        // activity currently uses.
        ViewHelper.setBackground(fragment.mContext, callToAction, ThemeHelper.getResourceId(fragment.getActivity(), R.attr.heighlightBackground));
        callToAction.setImageDrawable(callToActionIcon);
    }
}
