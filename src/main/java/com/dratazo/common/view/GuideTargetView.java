package com.dratazo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a frame around a target rect; a tap inside the rect calls the listener, touches outside it
 * pass on to the views below.
 */
public class GuideTargetView extends View {

    public interface OnTargetClickListener {
        void onTargetClick();
    }

    private OnTargetClickListener listener;
    private final Rect target = new Rect();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];

    public GuideTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // 3 dp stroke, converted to pixels.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnTargetClickListener(OnTargetClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the frame around rect, given in window coordinates (as View.getGlobalVisibleRect
     * gives them). The anchor is not used.
     */
    public void showTarget(View anchor, Rect rect) {
        // Converts window coordinates to this view's own: a rect at left 300, with this view at
        // left 100, is drawn at 100.
        getLocationInWindow(location);
        target.set(rect);
        target.offset(-location[0], -location[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty rect, as before the first showTarget, draws nothing.
        if (!target.isEmpty()) {
            canvas.drawRect(target, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets views below handle the touch. A false DOWN also stops the rest of
        // that gesture reaching this view.
        if (target.isEmpty() || !target.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // Every touch inside is consumed, but the listener fires only when both the down and the
        // up land inside the rect.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTargetClick();
        }
        return true;
    }
}
