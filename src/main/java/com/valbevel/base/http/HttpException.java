/*
 * Keeps the server's numeric code next to the message, so a handler can branch on getCode() while
 * getMessage() gives the text.
 */
package com.valbevel.base.http;

/**
 * A response whose code is not success: carries the server's code and message.
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
