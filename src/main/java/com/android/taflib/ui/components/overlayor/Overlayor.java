package com.android.taflib.ui.components.overlayor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

/**
 * Moves an overlay window while the user drags one of its drag handles. Once pinned, the window
 * stays where it is.
 */
public class Overlayor {

    private WindowManager mWinManager;
    private List<View> mDragHandles;
    private boolean mPinned;
    private boolean mDragging;
    private float mTouchX, mTouchY;
    private int mWinX, mWinY;

    private View.OnTouchListener mDragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            View win = v.getRootView();
            if (mPinned || !(win.getLayoutParams() instanceof WindowManager.LayoutParams))
                return false;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) win.getLayoutParams();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = true;
                    mTouchX = e.getRawX();
                    mTouchY = e.getRawY();
                    mWinX = lp.x;
                    mWinY = lp.y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging)
                        return false;
                    lp.x = mWinX + (int) (e.getRawX() - mTouchX);
                    lp.y = mWinY + (int) (e.getRawY() - mTouchY);
                    mWinManager.updateViewLayout(win, lp);
                    return true;
                default:
                    mDragging = false;
                    return true;
            }
        }
    };

    public Overlayor(Context ctx) {
        mWinManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Stops the drag in progress; the next drag starts from a new touch. */
    public void resetTouchDrag() {
        mDragging = false;
    }

    /** Fixes the window where it is. */
    public void pin() {
        mPinned = true;
        resetTouchDrag();
    }

    /** The views that move the window when dragged; null for none. */
    public void setDragHandles(List<View> dragHandles) {
        if (mDragHandles != null)
            for (View v : mDragHandles)
                v.setOnTouchListener(null);
        mDragHandles = dragHandles;
        if (dragHandles != null)
            for (View v : dragHandles)
                v.setOnTouchListener(mDragListener);
    }
}
