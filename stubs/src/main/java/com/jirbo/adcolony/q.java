// Stand-in for the AdColony SDK's reward listener (obfuscated name q; the stand-in never rewards).
package com.jirbo.adcolony;

public interface q {
    void a(r reward);
}
