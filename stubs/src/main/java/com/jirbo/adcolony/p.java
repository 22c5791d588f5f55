// Stand-in for the AdColony SDK's rewarded video ad (obfuscated name p): j() shows it and reports it started; the finish that grants the reward is never reported.
package com.jirbo.adcolony;

public class p {
    private i listener;

    public p a(i listener) {
        this.listener = listener;
        return this;
    }

    public void j() {
        if (listener != null) {
            listener.b(new g());
        }
    }
}
