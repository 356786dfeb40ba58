package com.android.taflib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    // DECLARATION ==================================

    private boolean swipe = true;

    // OVERRIDES ==================================

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // METHODS ==================================

    public boolean isSwipe() {
        return swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // When swiping is off the pager never intercepts touches, so children get them and no
        // swipe gesture starts; onTouchEvent ignores the touches that no child takes.
        if (this.swipe) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipe && super.onTouchEvent(event);
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }
}
