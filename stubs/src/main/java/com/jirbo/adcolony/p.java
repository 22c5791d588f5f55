// Stand-in for the AdColony SDK's rewarded video ad (obfuscated name p): j() plays no video; it reports the ad started, then finished.
package com.jirbo.adcolony;

public class p {
    private i listener;

    public p a(i listener) {
        this.listener = listener;
        return this;
    }

    public void j() {
        if (listener != null) {
            g ad = new g();
            listener.b(ad);
            listener.a(ad);
        }
    }
}
