// Stand-in for the AdColony SDK's ad availability listener (obfuscated name h).
package com.jirbo.adcolony;

public interface h {
    void a(boolean available, String zoneId);
}
