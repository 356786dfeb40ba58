package com.android.uitasks;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.android.taflib.helpers.LogHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a wait screen shown over Settings while UiTasks run. It owns the window and the
 * listeners; the subclass supplies the view and shows the progress.
 */
public abstract class UiTaskOverlay {

    /* Debug */
    public static String TAG = "UiTaskOverlay";

    /**
     * Called on the main thread, in the order onPreShow, onShown or onShowFailed, onPreHide,
     * onHidden. onCloseClicked comes when the user closes the screen.
     */
    public interface Listener {
        void onCloseClicked();
        void onHidden();
        void onPreHide();
        void onPreShow();
        void onShowFailed();
        void onShown();
    }

    protected Context mContext;

    /* The window's context: the accessibility service's, or another one that may draw overlays */
    protected Context mOverlayContext;

    // Held strongly: the callers pass anonymous listeners that nothing else keeps.
    private List<Listener> mListeners = new CopyOnWriteArrayList<>();

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private WindowManager mWinManager;

    private View mView;

    /**
     * Guards mView, which isShown may read from any thread while show and hide write it on the
     * main thread.
     */
    private final Object mShowMutex = new Object();

    public UiTaskOverlay(Context context, Context overlayContext) {
        mContext = context;
        mOverlayContext = overlayContext;
        // The window manager comes from the overlay context, so windows are added under that
        // context's token and permissions.
        mWinManager = (WindowManager) overlayContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Makes the full-screen view, on the main thread, at each show.
     */
    protected abstract View onCreateView();

    /**
     * Shows progress (0 to 1) and the app being worked on, null for the closing Settings step. Runs
     * on the main thread.
     */
    protected abstract void onProgress(float progress, String packageName);

    /**
     * The copy-on-write list lets a listener add or clear listeners during a callback without
     * breaking the loop. The same listener added twice is called twice.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    public boolean isShown() {
        synchronized (mShowMutex) {
            return mView != null;
        }
    }

    /**
     * May be called from any thread; on the main thread it runs at once, otherwise it is posted. A
     * show while already shown does nothing, and sends no onPreShow.
     */
    public void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isShown()) return;
                for (Listener l : mListeners) l.onPreShow();

                final View view = onCreateView();
                try {
                    // onCreateView runs before addView, so a failed add throws away a fresh view
                    // and leaves mView null; the next show builds a new one and tries again.
                    mWinManager.addView(view, createLayoutParams());
                } catch (RuntimeException e) {
                    // No overlay permission, or no window token
                    LogHelper.logx(e);
                    for (Listener l : mListeners) l.onShowFailed();
                    return;
                }
                // mView is set only after addView succeeded, so isShown never reports a window
                // that is not attached.
                synchronized (mShowMutex) {
                    mView = view;
                }
                // Runs after the first layout, once the screen is really covered.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // If hide ran, or another show replaced the view, before the first layout,
                        // onShown is skipped. Listeners then get onPreShow, onPreHide, onHidden
                        // with no onShown between.
                        if (mView != view) return;
                        for (Listener l : mListeners) l.onShown();
                    }
                });
            }
        });
    }

    /**
     * May be called from any thread. Does nothing when not shown, and sends no callbacks then.
     */
    public void hide() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                View view;
                synchronized (mShowMutex) {
                    view = mView;
                    mView = null;
                }
                // Counts as hidden from here on, so a listener that hides it from onPreHide
                // does nothing.
                if (view == null) return;
                for (Listener l : mListeners) l.onPreHide();
                // The view is removed only after onPreHide, so listeners still see it on screen
                // there.
                mWinManager.removeView(view);
                for (Listener l : mListeners) l.onHidden();
            }
        });
    }

    /**
     * May be called from any thread.
     */
    public void updateProgress(final float progress, final String packageName) {
        // Posted even when the overlay is not shown, so the subclass must cope with progress
        // arriving with no view.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onProgress(progress, packageName);
            }
        });
    }

    /**
     * For the subclass's close button.
     */
    protected void notifyCloseClicked() {
        // Runs on the caller's thread, not through runOnMain.
        for (Listener l : mListeners) l.onCloseClicked();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        int type;
        // An accessibility overlay needs no draw-over-apps permission, but it can only be added
        // through an AccessibilityService context.
        if (mOverlayContext instanceof AccessibilityService) {
            type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Covers the screen and takes no key focus, so Settings keeps working beneath it.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Inline on the main thread, so callbacks run before show or hide return. From other threads,
     * order follows post order.
     */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
