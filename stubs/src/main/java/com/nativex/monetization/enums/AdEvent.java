// Stand-in for the NativeX SDK's ad events (the stand-in never reports ERROR).
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, DISMISSED, ERROR
}
