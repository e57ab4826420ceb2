/*
 * Always prints the stack trace; the toast is optional and shows getMessage() as it stands, which
 * may be null.
 */
package com.valbevel.base.http;

import unnamed.ToastHelper;

/**
 * Tells the user why a request failed.
 */
public class HttpExceptionHandler {
    public static void resolveException(Exception e) {
        resolveException(e, true);
    }

    public static void resolveException(Exception e, boolean showToast) {
        e.printStackTrace();
        if (showToast) {
            ToastHelper.showText(e.getMessage());
        }
    }
}
