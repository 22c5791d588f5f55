/*
 * Maps an offer type string to a new Offer. "admob" gives ControlOffer, and each of the other nine
 * names gives its matching class; anything else, including null, gives null. isSupported accepts
 * the same ten names; OfferManager.startOfferFromConfig checks it before startOffer creates the
 * offer, so the two lists must stay in step.
 */
package com.dratazo.cashreward.thirdoffer;

import android.text.TextUtils;

class OfferFactory {
    public static Offer createOffer(String type) {
        // TextUtils.equals treats null and a name as different and compares case-sensitively, so
        // "Tapjoy" falls through every test to null.
        return TextUtils.equals(type, "nativex") ? new NativeXOffer() :
                TextUtils.equals(type, "video") ? new VideoOffer() :
                        TextUtils.equals(type, "tapjoy") ? new TapjoyOffer() :
                                TextUtils.equals(type, "trialpay") ? new TrialpayOfferWall() :
                                        TextUtils.equals(type, "superrewards") ? new SuperRewardsOffer() :
                                                TextUtils.equals(type, "admob") ? new ControlOffer() :
                                                        TextUtils.equals(type, "adcolony") ? new AdcolonyOffer() :
                                                                TextUtils.equals(type, "persona") ? new PersonaOffer() :
                                                                        TextUtils.equals(type, "whitemobi") ? new WhiteMobiOfferWall() :
                                                                        TextUtils.equals(type, "adxmi") ? new AdxmiOffer() : null;
    }

    public static boolean isSupported(String type) {
        return TextUtils.equals(type, "nativex") || TextUtils.equals(type, "video") || TextUtils.equals(type, "tapjoy") ||
                TextUtils.equals(type, "trialpay") || TextUtils.equals(type, "superrewards") ||
                TextUtils.equals(type, "admob") || TextUtils.equals(type, "adcolony") ||
                TextUtils.equals(type, "persona") ||
                TextUtils.equals(type, "whitemobi") ||
                TextUtils.equals(type, "adxmi");
    }

}
