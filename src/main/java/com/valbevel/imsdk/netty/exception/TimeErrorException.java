/*
 * Carries only its message text; ImClient's timeout manager fills it with a localized string.
 */
package com.valbevel.imsdk.netty.exception;

/**
 * A message the server did not acknowledge in time.
 */
public class TimeErrorException extends Exception {
    public TimeErrorException(String message) {
        super(message);
    }
}
