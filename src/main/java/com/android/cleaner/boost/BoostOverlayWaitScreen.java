package com.android.cleaner.boost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cleaner.R;
import com.android.cleaner.ui.StartButtonView;
import com.android.taflib.helpers.PackageHelper;
import com.android.uitasks.UiTaskOverlay;

/**
 * Wait screen shown over Settings while the apps are force-stopped (or, with another title, while
 * caches are cleared): a title, a progress ring, the app just done and a close button.
 */
public class BoostOverlayWaitScreen extends UiTaskOverlay {

    StartButtonView mProgress;
    ImageView mAppIcon;
    TextView mAppName;
    private final int mTitle;

    public BoostOverlayWaitScreen(Context uiContext, Context accessibilityContext) {
        this(uiContext, accessibilityContext, R.string.wait_boostTitle);
    }

    /**
     * title is a string resource id; CleanOverlayWaitScreen passes the clean title.
     */
    protected BoostOverlayWaitScreen(Context uiContext, Context accessibilityContext, int title) {
        super(uiContext, accessibilityContext);
        mTitle = title;
    }

    @Override
    protected View onCreateView() {
        // Inflated with no parent because the overlay attaches the view, so layout params on the
        // XML root are dropped.
        View view = LayoutInflater.from(mContext).inflate(R.layout.overlay_wait_screen, null);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        mProgress = view.findViewById(R.id.progress);
        mAppIcon = view.findViewById(R.id.app_icon);
        mAppName = view.findViewById(R.id.app_name);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to UiTaskOverlay.
                notifyCloseClicked();
            }
        });
        // Started as soon as the view exists, so the ring moves before the first onProgress
        // arrives.
        mProgress.startProgress();
        return view;
    }

    @Override
    protected void onProgress(float progress, String packageName) {
        mProgress.updateProgress(progress);
        // No name for the closing Settings step.
        mAppName.setText(packageName == null ? null : PackageHelper.getAppLabel(mContext, packageName));
        mAppIcon.setImageDrawable(packageName == null ? null : PackageHelper.getAppIcon(mContext, packageName));
    }
}
