// Stand-in for the AdColony SDK's video ad listener (obfuscated name i): a(g) = finished, b(g) = started.
package com.jirbo.adcolony;

public interface i {
    void a(g ad);

    void b(g ad);
}
