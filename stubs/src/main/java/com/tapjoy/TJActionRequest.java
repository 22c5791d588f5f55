// Stand-in for the Tapjoy SDK's TJActionRequest (the stand-in never asks for a purchase or reward).
package com.tapjoy;

public interface TJActionRequest {
    void completed();
}
