/*
 * Passes the app context, app key and placement to a_2 on initialize, calls a_2.h() on show, and
 * keeps no state of its own.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;

import ly.persona.sdk.a_2;

public class PersonaOffer implements Offer {
    @Override
    public void initialize(Activity activity, String placement) {
        a_2.a(activity.getApplicationContext(), "YOUR_PERSONA_APP_KEY", placement);
    }

    @Override
    public void show() {
        a_2.h();
    }
}
