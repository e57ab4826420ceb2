/*
 * Adds onProgress, called between onAttached and the outcome, and onCanceled as a third outcome.
 * onAttached also says whether the message was attached.
 */
package com.valbevel.imsdk.netty.im.callback;

import com.valbevel.imsdk.netty.model.MsgBean;

/**
 * A media message's way out: shown in its chat, its file uploaded with progress, then
 * acknowledged, failed or cancelled.
 */
public interface SendMediaMessageCallback {
    void onAttached(MsgBean message, boolean attached);

    void onProgress(MsgBean message, long total, long progress);

    void onSuccess(MsgBean message);

    void onError(MsgBean message, Throwable throwable);

    void onCanceled(MsgBean message);
}
