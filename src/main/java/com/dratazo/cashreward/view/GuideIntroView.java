/*
 * Shows an intro page of the guide; showFirstIntro and showSecondIntro set the text, and both
 * start an endless blink on the hint that runs until stopAnimation clears it.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;

/**
 * Intro page of the lock screen guide: a text and a blinking slide hint.
 */
public class GuideIntroView extends FrameLayout {
    private TextView textView;
    private TextView hintView;

    public GuideIntroView(Context context) {
        super(context);
        inflate(context, R.layout.view_guide_intro, this);
        textView = (TextView) findViewById(R.id.guide_intro_text);
        hintView = (TextView) findViewById(R.id.guide_intro_hint);
    }

    public void showFirstIntro() {
        showIntro(R.string.view_guide_intro_first);
    }

    public void showSecondIntro() {
        showIntro(R.string.view_guide_intro_second);
    }

    private void showIntro(int textRes) {
        textView.setText(textRes);
        // Fades between full and 20% opacity, 800 ms each way, so one blink lasts 1.6 s; calling
        // showIntro again replaces the running animation with a new one.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(800);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        hintView.startAnimation(blink);
    }

    public void stopAnimation() {
        hintView.clearAnimation();
    }
}
