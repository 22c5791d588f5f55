package com.dratazo.cashreward.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.moneyreward.fun.R;

/**
 * Banner slot for an AdMob native ad (a "12" actionUrl naming admob). No ad network is bundled,
 * so it shows a plain "Ad" label.
 */
public class NativeAdView extends AdContainerView {

    public NativeAdView(Context context) {
        super(context);
    }

    @Override
    protected void loadAd() {
        TextView label = new TextView(getContext());
        label.setText(R.string.view_ad_label);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adLoaded();
    }
}
