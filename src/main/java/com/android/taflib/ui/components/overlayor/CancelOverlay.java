package com.android.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.taflib.R;
import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.helpers.GraphicsHelper;
import com.android.taflib.helpers.ViewHelper;
import com.android.taflib.types.Size;

/**
 * Overlay class which generates a shaded round circle that gets enlarged
 * and turns red while the a draggable object is near it.
 */
public class CancelOverlay {

    // DECLARATIONS ===============================================================

    Context mContext;
    private int mColor;
    boolean mEnableHoverState;
    private int mHoverColor;
    private Size mHoverSize;
    ViewGroup mContentView;
    ImageView mIconView;
    WindowManager mWinManager;
    private int mShadowSize;
    private Size mSize;
    View.OnClickListener mOnClickListener;
    private volatile boolean mIsShowing = false;
    private android.view.WindowManager.LayoutParams mOverlayLayoutParams;
    private Object mShowMutex;

    // OVERRIDES ===============================================================

    public CancelOverlay(Context ctx){
        this.mContext = ctx;
        this.mShowMutex = new Object();
        loadDefaults();
        initWinManager();
    }

    // METHODS ===============================================================

    private ViewGroup createView(){
        FrameLayout layout = new FrameLayout(mContext);

        // Create the image on which the circle is drawn
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                mSize.width, mSize.height);
        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        updateGraphics();

        // Add the image to the views and show
        layout.addView(mIconView, params);

        // Check if there's an on click listener
        mIconView.setClickable(true);
        if(mOnClickListener != null){
            mIconView.setOnClickListener(mOnClickListener);
        }

        // Return the result
        return layout;
    }


    /**
     * Applies current state, like hovering state and size, with graphics and position.
     * Size, image and position are all related so they need to be calculated and placed
     * at the same time.
     */
    public void applyState(){
        // Get the size based on current state
        int w, h;
        // mSize is used when hovering is off and mHoverSize when it is on; callers can change both
        // through the setters.
        if(!mEnableHoverState){
            w = mSize.width;
            h = mSize.height;
        } else {
            w = mHoverSize.width;
            h = mHoverSize.height;
        }

        // Update the circle size
        ViewHelper.resizeView(mIconView, w, h);

        // Update the view's position for the new size
        Point pos;
        // The position depends on the size, so after every size change it is recomputed; otherwise
        // a grown circle would spread right and down from its old top-left corner.
        pos = createPosition(w, h);

        // Forces the layout params x and y
        moveTo(pos.x, pos.y);

        // Update graphics
        updateGraphics();
    }


    /**
     * Creates the position for a given circle size for when it needs to be moved.
     * @param circleSizeW
     * @param circleSizeH
     * @return The position where the cancel circle should be
     */
    public Point createPosition(int circleSizeW, int circleSizeH) {
        // Get the screen size
        Size screenSize = DisplayHelper.getScreenSize(mContext);

        // The circle is centred horizontally and its centre sits at 90% of the screen height. For
        // a 1080x1920 screen and a 150px circle, x = 540 - 75 = 465 and y = 1728 - 75 = 1653.
        int x = (int)((screenSize.width * HORIZONTAL_POS_FACTOR) - (circleSizeW/2));
        int y = (int)((screenSize.height * VERTICAL_POS_FACTOR) - (circleSizeH/2));

        // Create the new position
        return new Point(x,y);
    }


    public void enableHoverState(boolean enabled){
        // Repeated calls with the same value return early, which skips the resize and the graphics
        // rebuild.
        if(mEnableHoverState == enabled) return;
        mEnableHoverState = enabled;
        // Before the first show there is no icon to resize; show() starts in the normal state.
        if(mIconView != null) applyState();
    }


    /**
     * Get the overlay's bounds
     * @return The bounds
     */
    public Rect getBounds(){
        // The bounds come from the icon view, so this is only meaningful while the overlay is
        // showing.
        return ViewHelper.getBoundsOnScreen(mIconView);
    }


    /**
     * Hide the overlay, you can use isShowing() to check its current state.
     */
    public void hide(){
        synchronized (mShowMutex) {
            if (!mIsShowing) {
                return;
            }

            // Remove the view from the window manager
            mWinManager.removeView(mContentView);

            // Set all variables to null because it's no longer showing up in the screen
            mContentView = null;
            // Clearing the flag inside the lock keeps show and hide from interleaving, so the same
            // view is never added or removed twice.
            mIsShowing = false;
        }
    }


    void initWinManager(){
        // Create the layout params
        mOverlayLayoutParams = new WindowManager.LayoutParams();

        // These windows draw above other apps, so the app must hold the overlay permission. From
        // Android 8 apps may only add TYPE_APPLICATION_OVERLAY windows for that.
        mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With these flags the overlay never takes focus or blocks touches outside it, so the
        // content beneath stays usable.
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // With gravity TOP|LEFT, x and y are absolute offsets from the top-left corner, matching
        // createPosition.
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
    }


    /**
     * Checks if the cancel overlay is being hovered by a draggable item
     * @return Hovering state
     */
    public boolean isHoveringStateEnabled() {
        return mEnableHoverState;
    }


    /**
     * Check if the sign is currently showing or hidden. It's set to true once the circle is added
     * to the window manager and false once its removed
     * @return If the circle is showing
     */
    public boolean isShowing(){
        boolean result;
        synchronized (mShowMutex){
            result = mIsShowing;
        }
        return result;
    }

    void loadDefaults() {
        // Store default size
        int w, h;

        // Sizes are converted from dp once here and rounded to whole pixels; later density changes
        // are not picked up.
        w = DisplayHelper.dpToPx(mContext, WIDTH_DP);
        h = DisplayHelper.dpToPx(mContext, HEIGHT_DP);
        mSize = new Size(w, h);

        // Store default hover size
        w = DisplayHelper.dpToPx(mContext, EXPANDED_WIDTH_DP);
        h = DisplayHelper.dpToPx(mContext, EXPANDED_HEIGHT_DP);
        mHoverSize = new Size(w, h);

        // Store shadow default
        mShadowSize = DisplayHelper.dpToPx(mContext, SHADOW_SIZE_DP);

        // Store default colors
        mColor = NORMAL_TINT_COLOR;
        mHoverColor = HOVER_TINT_COLOR;

        // Default hover state
        mEnableHoverState = false;
    }


    /**
     * Force a new position of the overlay sign
     * @param x
     * @param y
     */
    public void moveTo(int x, int y){
        synchronized (mShowMutex){
            // The params can only be applied to a view that is attached, so moves are ignored
            // while hidden.
            if(!mIsShowing) return;

            mOverlayLayoutParams.x = x;
            mOverlayLayoutParams.y = y;
            mWinManager.updateViewLayout(mContentView, mOverlayLayoutParams);
        }
    }

    /**
     * A new color only affects later rendering; the shown view is not redrawn.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    public void setHoverColor(int hoverColor) {
        this.mHoverColor = hoverColor;
    }

    /**
     * Sets the size to use when hovering the overlay
     * @param hoverSize
     */
    public void setHoverSize(Size hoverSize){
        mHoverSize = hoverSize;
    }

    /**
     * Set a click listener for the overlay
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener){
        mOnClickListener = listener;
        // The icon view exists only after the first show; an earlier listener is attached when
        // createView runs.
        if(mIconView != null){
            mIconView.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Set the size of the view
     * @param size
     */
    public void setSize(Size size){
        mSize = size;
    }

    /**
     * Show the overlay, you can use isShowing() to check its current state.
     */
    public void show(){
        synchronized (mShowMutex){
            if(mIsShowing){
                // Already showing
                return;
            }

            // Reset default state
            mEnableHoverState = false;

            // Create a new circle to show
            mContentView = createView();

            // Position the circle for the cancel state
            Point pos;
            // The first placement uses the normal size because show() has just reset the hover
            // state to false.
            pos = createPosition(mSize.width, mSize.height);

            // Set the initial position
            mOverlayLayoutParams.x = pos.x;
            mOverlayLayoutParams.y = pos.y;

            // Add the view to the window
            mWinManager.addView(mContentView, mOverlayLayoutParams);
            // The flag is set only after addView returns, so when addView throws, the overlay
            // stays marked as hidden.
            mIsShowing = true;
        }
    }


    /**
     * Drawables are reloaded from resources each time, so the tint is never applied on top of a
     * previous tint.
     */
    public void updateGraphics(){
        // Render shadow on the icon
        Drawable shadowTarget;
        Drawable icon;

        shadowTarget = ContextCompat.getDrawable(mContext, R.drawable.overlayor_remove_bg);
        icon = ContextCompat.getDrawable(mContext, R.drawable.ic_overlayor_remove);

        // Apply tint
        if(mEnableHoverState){
            shadowTarget = GraphicsHelper.tintDrawable(shadowTarget, mHoverColor);
            icon = GraphicsHelper.tintDrawable(icon, mHoverColor);
        } else {
            shadowTarget = GraphicsHelper.tintDrawable(shadowTarget, mColor);
            icon = GraphicsHelper.tintDrawable(icon, mColor);
        }

        // Apply glow icon and icon
        Bitmap bg = GraphicsHelper.addGlow(shadowTarget, SHADOW_COLOR, mShadowSize,
                mSize.width, mSize.height);
        Drawable bgD = new BitmapDrawable(mContext.getResources(), bg);
        Bitmap glowIcon = GraphicsHelper.addGlow(icon, SHADOW_COLOR, mShadowSize);
        Drawable glowIconD = new BitmapDrawable(mContext.getResources(), glowIcon);

        // Apply the background and the icon
        ViewHelper.setBackground(mIconView, bgD);
        mIconView.setImageDrawable(glowIconD);
    }


        // Size related
    static int NORMAL_TINT_COLOR = 0xFFFFFFFF;
    static int HOVER_TINT_COLOR = Color.parseColor("#E53C37");
    static float HORIZONTAL_POS_FACTOR = 0.5f;
    static float VERTICAL_POS_FACTOR = 0.9f;
    static float WIDTH_DP = 50f;
    static float HEIGHT_DP = 50f;
    static float EXPANDED_WIDTH_DP = 100f;
    static float EXPANDED_HEIGHT_DP = 100f;

    // Image related
    static int SHADOW_COLOR = 0x99000000;
    static float SHADOW_SIZE_DP = 1.0f;
}
