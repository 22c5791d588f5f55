/*
 * Wraps a ViewPager that it creates itself and advances it with a repeating task posted on this
 * view. The task is started when the view is attached and removed when it is detached, so no slide
 * runs while the view is off the window.
 */
package com.dratazo.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager that moves to the next page every few seconds while attached, wrapping from the
 * last page to the first.
 */
public class UnlimitSlidePager extends FrameLayout {
    private static final long SLIDE_INTERVAL = 4000;

    private ViewPager viewPager;

    private final Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            // The adapter is read without a null check, so setPagerAdapter must be called before
            // the first interval after attaching has passed.
            int count = viewPager.getAdapter().getCount();
            if (count > 1) {
                // With 3 pages the order is 0, 1, 2, 0. The jump back to 0 is made without smooth
                // scrolling, so the pager does not visibly scroll back across every page.
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
            }
            // The task reposts itself, so sliding continues until onDetachedFromWindow removes it.
            postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public UnlimitSlidePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(slideTask, SLIDE_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slideTask);
        super.onDetachedFromWindow();
    }
}
