/*
 * Shows the final guide page, whose text pulses while it is on screen; callers pair startAnimation
 * with stopAnimation, because the pulse repeats until it is cleared.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;

/**
 * Closing page of the lock screen guide with a pulsing text.
 */
public class GuideFinishView extends FrameLayout {
    private TextView textView;

    public GuideFinishView(Context context) {
        super(context);
        inflate(context, R.layout.view_guide_finish, this);
        textView = (TextView) findViewById(R.id.guide_finish_text);
    }

    public void startAnimation() {
        // Scales from 100% to 110% around the view's centre; with REVERSE and INFINITE, each 600
        // ms grow is followed by a 600 ms shrink, a 1.2 s cycle.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        textView.startAnimation(pulse);
    }

    public void stopAnimation() {
        textView.clearAnimation();
    }
}
