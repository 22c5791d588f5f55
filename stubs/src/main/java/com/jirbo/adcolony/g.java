// Stand-in for the AdColony SDK's ad (obfuscated name g): what the video ad listener is told about.
package com.jirbo.adcolony;

public class g {
}
