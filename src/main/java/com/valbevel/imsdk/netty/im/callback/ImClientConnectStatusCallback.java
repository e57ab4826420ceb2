/*
 * One hook per connection state; onConnected also says whether the connection succeeded.
 */
package com.valbevel.imsdk.netty.im.callback;

/**
 * The IM connection's state changes.
 */
public interface ImClientConnectStatusCallback {
    void onConnecting();

    void onConnected(boolean success);

    void onConnectFailed();

    void onTokenExpired();
}
