package com.valbevel.imsdk;

/**
 * The SDK's R, written by hand: aapt makes none for this package, since {@link R$drawable} is a
 * top-level class here. Holds only what the SDK code names, with the values of the app's R.
 */
public final class R {
    public static final class string {
        public static final int error_unknown_size = cn.valbevel.im.R.string.error_unknown_size;
        public static final int im_send_timeout = cn.valbevel.im.R.string.im_send_timeout;
    }
}
