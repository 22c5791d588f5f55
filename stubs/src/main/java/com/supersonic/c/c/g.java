// Stand-in for the Supersonic SDK's error (obfuscated name g; the stand-in never fails).
package com.supersonic.c.c;

public class g {
}
