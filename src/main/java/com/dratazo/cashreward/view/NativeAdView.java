package com.dratazo.cashreward.view;

import android.content.Context;

/**
 * Banner slot for an AdMob native ad (a "12" actionUrl naming admob).
 */
public class NativeAdView extends AdContainerView {

    /**
     * Adds nothing to AdContainerView beyond its own type.
     */
    public NativeAdView(Context context) {
        super(context);
    }
}
