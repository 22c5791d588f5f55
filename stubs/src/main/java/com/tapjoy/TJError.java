// Stand-in for the Tapjoy SDK's TJError (the stand-in never fails a request).
package com.tapjoy;

public class TJError {
    public String message;
}
