/*
 * ImClient.send calls only onSuccess or onError, at most once and on the main thread, with the
 * sent bean whose status is already set.
 */
package com.valbevel.imsdk.netty.im.callback;

import com.valbevel.imsdk.netty.model.MsgBean;

/**
 * A message's way out: shown (attached) in its chat, then acknowledged by the server or failed.
 */
public interface SendMessageCallback {
    void onAttached(MsgBean message);

    void onSuccess(MsgBean message);

    void onError(MsgBean message, Throwable throwable);
}
