/*
 * Has no setters or constructor, so only reflection, such as JSON parsing, fills it; compare
 * getCode() with CODE_SUCCESS before using getData().
 */
package com.valbevel.base.http;

/**
 * The server's response envelope: a code (200 = success), a message and the data.
 */
public class HttpData<T> {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
