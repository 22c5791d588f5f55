// Stand-in for the Supersonic SDK's placement (obfuscated name i; the stand-in never rewards).
package com.supersonic.c.d;

public class i {
}
