package com.dratazo.common.net.http;

/**
 * Reply of one request: the HTTP status and the parsed body. A failed connection gives code 0
 * and a null body.
 */
public class HttpResult {
    /**
     * Also null when the reply is not JSON of the parser's type, or the error stream was empty.
     */
    public Object body;
    /**
     * 0 is no HTTP status; it marks a failed connection.
     */
    public int code;
}
