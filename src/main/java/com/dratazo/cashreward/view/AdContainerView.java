package com.dratazo.cashreward.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;

/**
 * A banner page for a native ad. No ad network is bundled, so setting the callback fills it with a
 * plain "Ad" label and reports it loaded.
 */
public class AdContainerView extends FrameLayout {

    public interface OnAdLoadedCallback {
        void onAdLoaded(View adView);
    }

    public AdContainerView(Context context) {
        super(context);
    }

    /**
     * Each call adds another label. The callback runs at once, inside this call.
     */
    public void setOnAdLoadedCallback(OnAdLoadedCallback callback) {
        TextView label = new TextView(getContext());
        label.setText(R.string.view_ad_label);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A null callback throws here, after the label was already added.
        callback.onAdLoaded(this);
    }
}
