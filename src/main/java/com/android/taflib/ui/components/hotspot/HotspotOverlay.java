/*
 * Shows a floating hotspot window, added through WindowManager as an application overlay, in one
 * of two modes. In display mode a small transparent window at the requested screen position
 * reports touch down, touch up and click on the hotspot to listeners. In edit mode a full-screen
 * window shows a RectSelectorView; a tap that starts and ends outside the selector reports its
 * position and size to listeners and closes the overlay. start stores the geometry and posts show
 * to the UI thread. show adds the window and waits for its first layout before sizing the
 * children, and hide removes it. The visibility flags are read and written inside synchronized
 * methods.
 */
package com.android.taflib.ui.components.hotspot;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.taflib.Gtaf;
import com.android.taflib.R;
import com.android.taflib.helpers.AppHelper;
import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.ResHelper;
import com.android.taflib.helpers.ViewHelper;
import com.android.taflib.types.Dimension;
import com.android.taflib.types.Size;
import com.android.taflib.types.WeakArrayList;

public class HotspotOverlay extends RelativeLayout {

    private View mHotspot;
    private RectSelectorView mRectSelector;

    protected Context mContext;
    protected WeakArrayList<HotspotListener> mListeners;

    /**
     * Geometry from the last start call; show reads it to place the display window, and
     * onViewLoaded reads it to size the hotspot or the selector.
     */
    private Point mHotspotPosition;
    private Dimension mHotspotSize;

    private WindowManager.LayoutParams mOverlayLayoutParams;
    private WindowManager mWinManager;

    /**
     * Plain public ints compared with mMode; any other value makes show add the window with the
     * flags and size left from the previous show.
     */
    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT = 1;

    private int mMode;

    private Handler mUiHandler;

    /**
     * True from the WindowManager.addView in show until the removeView in hide; show and hide
     * return early on it, so the window is never added or removed twice.
     */
    private boolean mIsVisible = false;
    private boolean mIsAreaPointerMoving = false;
    private boolean mIsStarted = false;

    /**
     * Set only when a gesture starts outside the hotspot rect, so a drag that begins on the
     * selector can never close the overlay when it ends.
     */
    private boolean mIsDownTouched = false;

    public static String TAG = "HotspotOverlay";

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onViewUnloaded only logs; detaching changes no flags here.
        onViewUnloaded();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events only reach this view when its window can take focus, which edit mode allows
        // because its flags omit FLAG_NOT_FOCUSABLE.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsVisible) {
                end();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public HotspotOverlay(Context context) {
        super(context);

        mContext = context;
        // A Handler made with no looper posts to the constructing thread, so the OnUi orientation
        // methods run there.
        mUiHandler = new Handler();

        initWinManager();
        initView();

        mListeners = new WeakArrayList<HotspotOverlay.HotspotListener>();
    }

    protected void notifyHotspotTouchUpListeners() {
        for (HotspotListener listener : mListeners) {
            listener.onTouchUp();
        }
    }


    protected void notifyHotspotTouchDownListeners() {
        for (HotspotListener listener : mListeners) {
            listener.onTouchDown();
        }
    }


    protected void notifyHotspotClickedListeners() {
        for (HotspotListener listener : mListeners) {
            listener.onClick();
        }
    }

    protected void notifyHotspotChangedListeners(Point position, Size size)
    {
        for (HotspotListener listener : mListeners)
        {
            listener.onHotspotChanged (position, size);
        }
    }

    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // An overlay type makes this a system-level window (from Android 8 apps may only use
        // TYPE_APPLICATION_OVERLAY). Top-left gravity makes x and y absolute screen offsets.
        mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        mHotspot = new View(mContext);
        // 100x100 is only a first size; onViewLoaded resizes this view to the requested size once
        // the window is laid out.
        LayoutParams rparams = new LayoutParams(100, 100);
        mHotspot.setBackgroundColor(Color.TRANSPARENT);
        mHotspot.setFocusable(true);
        mHotspot.setClickable(true);
        this.addView(mHotspot, rparams);

        mRectSelector = new RectSelectorView(mContext);
        LayoutParams p = new LayoutParams(100, 100);
        this.addView(mRectSelector, p);

        mRectSelector.setBgColor(ResHelper.getResColor(mContext, R.color.hotspot_bc));
        mRectSelector.setSelectorColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_normalColor));
        mRectSelector.setSelectorActiveColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_ActiveColor));

        mRectSelector.setup();

        mHotspot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHotspotClickedListeners();
            }
        });

        // Returning false lets the click listener above still see the gesture; isTouchDown makes
        // sure an up or cancel is reported only after this listener saw the matching down.
        mHotspot.setOnTouchListener(new View.OnTouchListener() {
            boolean isTouchDown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchDown = true;
                    final Vibrator vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(20);
                    notifyHotspotTouchDownListeners();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isTouchDown) {
                        notifyHotspotTouchUpListeners();
                    }
                    isTouchDown = false;
                }

                return false;
            }
        });

        mHotspotPosition = new Point ();
        mHotspotSize = new Dimension ();
    }

    /**
     * The touch is tested against getHotspotRect, which is built from window coordinates, so both
     * must be in the same frame.
     */
    void onTouchDown(int touchX, int touchY) {

        Rect rect = getHotspotRect();

        if (!rect.contains(touchX, touchY)) {
            mIsDownTouched = true;
        }
    }

    /**
     * Example in edit mode: down at (10,10) and up at (12,12), both outside the selector, sends
     * the selector position and layout size to listeners and hides the overlay. An up inside the
     * rect does nothing, and the flag is cleared either way.
     */
    void onTouchUp(int touchX, int touchY) {
        if (mIsDownTouched) {
            Rect rect = getHotspotRect();

            if (!rect.contains(touchX, touchY)) {
                notifyHotspotChangedListeners(getHotspotPosition(), getHotspotSize());
                end();
            }
        }

        mIsDownTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }

        return false;
    }

    public void addListener(HotspotListener listener) {
        mListeners.addUnique(listener);
    }

    public void removeListener(HotspotListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Edit mode uses the selector's augmented rect. Display mode builds the rect from the
     * hotspot's location in the window plus its current width and height.
     */
    private Rect getHotspotRect() {
        Rect rect;

        if (mMode == MODE_EDIT) {
            rect = mRectSelector.getAugmentedRect();
        } else {
            Point p = ViewHelper.getLocationInWindow(mHotspot);
            rect = new Rect(p.x, p.y, p.x + mHotspot.getWidth(), p.y + mHotspot.getHeight());
        }

        return rect;
    }

    private Point getHotspotPosition() {
        return new Point (mRectSelector.getPosition());
    }

    /**
     * Size comes from the selector's layout params, which onViewLoaded set through
     * ViewHelper.resizeView.
     */
    private Size getHotspotSize() {
        Size size = new Size();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRectSelector.getLayoutParams();

        size.width = params.width;
        size.height = params.height;

        return size;
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Geometry is always stored. When the overlay is hidden, the mode is set and show is posted.
     * When it is visible in the same mode, nothing on screen changes until the next show. When it
     * is visible in another mode, the window is removed at once on the calling thread and show is
     * posted to rebuild it with the new mode.
     */
    public synchronized void start(int mode, int x, int y, int width, int height) {
        mHotspotPosition.x = x;
        mHotspotPosition.y = y;
        mHotspotSize.width = width;
        mHotspotSize.height = height;

        if (!mIsVisible) {
            mMode = mode;
            showOnUi();
        } else {
            if (mode != mMode) {
                mMode = mode;
                end();

                showOnUi();
            }
        }
    }

    /**
     * show touches WindowManager and views, so it is routed through AppHelper.postOnUi instead of
     * being called on the caller's thread.
     */
    public void showOnUi() {
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public synchronized void show() {
        if (mIsVisible) return;

        mIsStarted = true;

        // The listener is registered before addView, so the first layout after attaching triggers
        // onViewLoaded. It then removes itself, so later layouts don't reset the child's size or
        // position.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        ViewHelper.removeOnGlobalLayoutListener(HotspotOverlay.this, this);

                        onViewLoaded();
                    }
                });

        if (mMode == MODE_DISPLAY) {
            Size screenSize = DisplayHelper.getScreenSize(mContext);

            if (Gtaf.isDebug())
                LogHelper.log("MODE_DISPLAY mHotspotPosition x:" + mHotspotPosition.x + " , y:" + mHotspotPosition.y );

            mOverlayLayoutParams.width = mHotspotSize.width;
            mOverlayLayoutParams.height = mHotspotSize.height;
            mOverlayLayoutParams.x = mHotspotPosition.x;
            mOverlayLayoutParams.y = mHotspotPosition.y;

            // check if mHotspot position is visible, else fix it, if ok not impact
            if (mOverlayLayoutParams.y < 0)
                mOverlayLayoutParams.y = 0;
            else
            if (mOverlayLayoutParams.y + mHotspotSize.height >= screenSize.height)
                mOverlayLayoutParams.y = screenSize.height - mHotspotSize.height;

            if (mOverlayLayoutParams.x < 0)
                mOverlayLayoutParams.x = 0;
            else
            if (mOverlayLayoutParams.x + mHotspotSize.width >= screenSize.width)
                mOverlayLayoutParams.x = screenSize.width - mHotspotSize.width;

            if (Gtaf.isDebug())
                LogHelper.log("MODE_DISPLAY x:" + mOverlayLayoutParams.x + " , y:" + mOverlayLayoutParams.y );

            if (Gtaf.isDebug())
                LogHelper.log("MODE_DISPLAY w:" + mHotspotSize.width + " , w:" + mHotspotSize.height );

            // A small window that can't take focus and isn't touch-modal lets touches outside it
            // and key input go to whatever is beneath.
            mOverlayLayoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else if (mMode == MODE_EDIT) {
            // Edit mode covers the whole screen at the origin, so every touch reaches onTouchEvent
            // and the back key can reach onKeyDown.
            mOverlayLayoutParams.width = LayoutParams.MATCH_PARENT;
            mOverlayLayoutParams.height = LayoutParams.MATCH_PARENT;
            mOverlayLayoutParams.x = 0;
            mOverlayLayoutParams.y = 0;
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // The flag is set only after addView returns; a failing addView leaves mIsVisible false
        // while mIsStarted is already true.
        mWinManager.addView(this, mOverlayLayoutParams);
        mIsVisible = true;
    }

    private void onViewLoaded() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onViewLoaded");

        if (mMode == MODE_DISPLAY) {
            if (Gtaf.isDebug()) LogHelper.log("Hotspot visible");

            mHotspot.setVisibility(View.VISIBLE);
            mRectSelector.setVisibility(View.GONE);
            ViewHelper.resizeView(mHotspot, mHotspotSize.width, mHotspotSize.height);

        } else if (mMode == MODE_EDIT) {

            mRectSelector.setVisibility(View.VISIBLE);
            mHotspot.setVisibility(View.GONE);

            // The selector is moved to the stored start position before it is resized to the
            // stored size.
            mRectSelector.setPosition(mHotspotPosition.x, mHotspotPosition.y);
            ViewHelper.resizeView(mRectSelector, mHotspotSize.width, mHotspotSize.height);
        }
    }

    private void onViewUnloaded() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onViewUnloaded");
    }


    public synchronized void end() {
        if (mIsVisible)
            hide();
    }

    /**
     * reload discards the children and runs initView again. That builds new touch and click
     * listeners and fresh, empty position and size objects, so geometry from earlier start calls
     * must be supplied again.
     */
    public void reload() {
        removeAllViews();

        initView();
    }

    /**
     * Both flags are cleared, so isStarted reports false once the window is gone.
     */
    public synchronized void hide() {
        if (!mIsVisible) return;

        mWinManager.removeView(this);
        mIsVisible = false;

        mIsStarted = false;
    }

    /**
     * Returns a new, separate overlay; nothing is taken from this instance.
     */
    public HotspotOverlay ni(Context context) {
        return new HotspotOverlay(context);
    }

    /**
     * updateViewLayout needs the view attached, so this does nothing while hidden. The window is
     * pinned to the orientation DisplayHelper reports at call time.
     */
    public void lockOrientation() {
        if (!mIsVisible) return;
        int orientation = DisplayHelper.getScreenOrientation(mContext);
        mOverlayLayoutParams.screenOrientation = orientation;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    public void lockOrientationOnUi() {
        mUiHandler.post(new Runnable() {
            public void run() {
                lockOrientation();
            }
        });
    }

    /**
     * SCREEN_ORIENTATION_UNSPECIFIED hands orientation back to the system.
     */
    public synchronized void unlockOrientation() {
        if (!mIsVisible) return;
        mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    /**
     * Runs on the thread that built the overlay, through mUiHandler.
     */
    public void unlockOrientationOnUi() {
        mUiHandler.post(new Runnable() {
            public void run() {
                unlockOrientation();
            }
        });
    }

    /**
     * Callbacks have empty bodies, so subclasses override only the ones they need.
     * onHotspotChanged is sent only from onTouchUp, after a tap outside the hotspot rect.
     */
    public static class HotspotListener {

        public void onTouchUp() {
        }

        public void onTouchDown() {
        }

        public void onClick() {
        }

        public void onHotspotChanged (Point position, Size size) {

        }
    }
}
