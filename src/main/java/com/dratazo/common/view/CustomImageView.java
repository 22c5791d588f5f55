/*
 * Clips the image drawing to a rounded rectangle the size of the view when a positive radius is
 * set. With a radius of zero it draws as a plain ImageView.
 */
package com.dratazo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView whose corners are clipped round.
 */
public class CustomImageView extends ImageView {
    private float radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public CustomImageView(Context context) {
        super(context);
    }

    /**
     * Corner radius in dp.
     */
    public void setRadius(float radius) {
        // The radius is stored in pixels. For example, 8 dp on a screen with density 2.0 gives 16
        // px. invalidate then redraws the view with the new clip.
        this.radius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            clipPath.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // save and restore keep the clip from reaching any later drawing on the same canvas.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
