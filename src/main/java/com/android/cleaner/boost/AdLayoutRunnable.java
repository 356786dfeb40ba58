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
 * Fills in the ad layout's call-to-action icon and background; f has to be set, and attached to an
 * activity, before this runs.
 */
class AdLayoutRunnable implements  Runnable {
    BoostFragment f;

    @Override
    public void run() {
        // Inflates with no parent, so the view is not attached to anything here and nothing on
        // screen changes.
        View v = f.getActivity().getLayoutInflater().inflate(R.layout.ads_layout, null);

        TextView adTitle = (TextView) v.findViewById(R.id.ad_title);
        ImageView adIcon = (ImageView) v.findViewById(R.id.ad_icon);
        ImageView callToAction = (ImageView) v.findViewById(R.id.ad_call_to_action);

        Drawable dl = UiUtil.tintIcon(f.getActivity(), R.drawable.ic_getapp);

        ViewHelper.setBackground(f.mContext, callToAction, ThemeHelper.getResourceId(f.getActivity(), R.attr.heighlightBackground));
        callToAction.setImageDrawable(dl);
    }
}
