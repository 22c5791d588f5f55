/*
 * Places a guide highlight over a rectangle supplied by a weakly held provider. After each layout
 * pass it asks the provider for the current rect. An empty or absent rect hides the overlay, and a
 * changed rect makes the overlay visible and hands the rect to the inflated GuideTargetView on a
 * later message-loop turn. Taps on the highlighted target and taps anywhere else on the overlay go
 * to separate callbacks of the click listener. setContentLayout must run before a rect can be
 * shown, because it is what looks up the target view.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.TaskManager;
import com.dratazo.common.view.GuideTargetView;

import java.lang.ref.WeakReference;

public class GuideTargetLayout extends RelativeLayout {

    /**
     * Held weakly so the overlay does not keep the provider alive; once it is collected,
     * updateTargetRect does nothing and the overlay keeps its last visibility.
     */
    protected WeakReference<TaskManager.RectProvider> rectRefresher;
    /**
     * Last rect handed to the target view; null until the first valid rect arrives.
     */
    protected Rect targetRect;
    protected GuideTargetView targetView;
    protected TaskManager.GuideClickListener clickListener;

    public GuideTargetLayout(Context context) {
        this(context, null);
    }

    public GuideTargetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideTargetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-queried after every layout so the highlight follows the target when sizes or
        // positions change.
        updateTargetRect();
    }

    public void setGuideClickListener(TaskManager.GuideClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The inflated layout must contain a GuideTargetView with id guide_target, because
     * setupListeners casts and wires it straight after inflation.
     */
    public void setContentLayout(int layoutResId) {
        inflate(getContext(), layoutResId, this);
        setupListeners();
    }

    private void setupListeners() {
        targetView = (GuideTargetView)findViewById(R.id.guide_target);
        targetView.setOnTargetClickListener(new GuideTargetView.OnTargetClickListener() {
            @Override
            public void onTargetClick() {
                if (clickListener != null) {
                    clickListener.onTargetClick();
                }
            }
        });
        // Taps that miss the target land on this layout itself and are reported as outside clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOutsideClick();
                }
            }
        });
    }

    public void updateTargetRect () {
        if (rectRefresher != null) {
            TaskManager.RectProvider provider = rectRefresher.get();
            if (provider != null) {
                Rect rect = provider.getTargetRect();
                if (isValidRect(rect)) {
                    // only move the target when the rect really changed
                    if (isRectChanged(rect, targetRect)) {
                        targetRect = rect;
                        setVisibility(View.VISIBLE);
                        // Deferred to a later message-loop turn instead of drawn at once; the
                        // runnable reads the field when it runs, so it uses whatever rect is
                        // current by then.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                targetView.showTarget(null, targetRect);
                            }
                        });
                    }
                } else {
                    // targetRect is left as it was, so later only a rect that differs from it
                    // makes the overlay visible again.
                    setVisibility(View.GONE);
                }
            }
        }
    }

    public boolean isValidRect(Rect rect) {
        // Zero or negative width or height counts as invalid, e.g. left 10, right 10 gives width
        // 0.
        return (rect != null && rect.width() > 0 && rect.height() > 0);
    }

    private boolean isRectChanged(Rect one, Rect other) {
        // A null on either side counts as a change, so the first valid rect, with targetRect still
        // null, is always shown.
        return (one == null || other == null ||
                one.left != other.left || one.right != other.right ||
                one.top != other.top || one.bottom != other.bottom);
    }

    public void setRectRefresher(WeakReference<TaskManager.RectProvider> refresher) {
        rectRefresher = refresher;
    }

}
