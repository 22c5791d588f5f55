// Stand-in for the AdColony SDK's reward (obfuscated name r).
package com.jirbo.adcolony;

public class r {
}
