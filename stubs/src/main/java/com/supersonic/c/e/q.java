// Stand-in for the Supersonic SDK's factory (obfuscated name q): hands out the one shared instance.
package com.supersonic.c.e;

public class q {
    private static final p instance = new p();

    public static p a() {
        return instance;
    }
}
