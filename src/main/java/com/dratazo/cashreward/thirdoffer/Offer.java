package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;

/**
 * Contract: initialize may be called repeatedly with a new activity before show.
 */
public interface Offer {
    public void initialize(Activity activity, String placement);
    public void show();
}
