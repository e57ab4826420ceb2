/*
 * Turns the server's status answer for a tapped red packet into one toast. HttpCallback receives
 * the listener given to the constructor.
 */
package com.valbevel.im.chat.activity;

import com.google.gson.JsonObject;
import com.valbevel.base.http.HttpData;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.RedPackMsgContent;

import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.ToastHelper;

/**
 * The status of a red packet tapped in a chat ({redId, status: 0 shares left, 1 all taken,
 * remaining, opened}), told to the user. Opening one comes with the red-packet screens.
 */
public class ChatRedPacketStatusCallback extends HttpCallback<HttpData<JsonObject>> {
    private final ChatActivity<?> activity;

    public ChatRedPacketStatusCallback(ChatActivity<?> activity, EmptyHttpListener<HttpData<JsonObject>> listener, String redId,
                                       MsgBean bean, RedPackMsgContent content) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onSucceed(HttpData<JsonObject> result) {
        JsonObject status = result.getData();
        // Checks opened first, so a packet the user has opened reports that even if all shares are
        // gone. Otherwise status 1 gives the empty message, and any other status gives the count
        // left: remaining 3 shows the left message with 3.
        ToastHelper.showText(status.get("opened").getAsBoolean() ? activity.getString(R.string.chat_red_packet_opened)
                : status.get("status").getAsInt() == 1 ? activity.getString(R.string.chat_red_packet_empty)
                : activity.getString(R.string.chat_red_packet_left, status.get("remaining").getAsInt()));
    }
}
