package com.dratazo.cashreward.view;

import android.content.Context;

/**
 * Banner slot for a Facebook native ad (a "12" actionUrl naming facebook).
 */
public class FacebookAdView extends AdContainerView {

    /**
     * Adds nothing to AdContainerView beyond its own type.
     */
    public FacebookAdView(Context context) {
        super(context);
    }
}
