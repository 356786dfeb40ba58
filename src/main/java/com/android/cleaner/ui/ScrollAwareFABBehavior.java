/*
 * Coordinator behavior that hides a floating action button while content scrolls one way
 * vertically and shows it again when it scrolls back.
 */
package com.android.cleaner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

	/**
	 * CoordinatorLayout calls this two-argument constructor when the behavior is named in a
	 * layout_behavior attribute; both arguments are unused.
	 */
	public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
		super();
	}

	@Override
	public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		// A positive dyConsumed hides a visible button; a negative one shows a button that is not
		// visible.
		if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
			child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
				@Override
				public void onHidden(FloatingActionButton fab) {
					super.onHidden(fab);
					// hide() leaves the button GONE, and CoordinatorLayout skips GONE children for
					// nested scroll, so setting INVISIBLE keeps the show branch reachable.
					fab.setVisibility(View.INVISIBLE);
				}
			});
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			child.show();
		}
	}

	@Override
	public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int axes) {
		// Accepting a purely vertical scroll is what makes onNestedScroll fire; any other axes
		// value defers to the superclass.
		return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
	}
}
