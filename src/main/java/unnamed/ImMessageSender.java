/*
 * Routes outgoing messages by type. Read reports become an HTTP call through MessageStore.
 * Everything else goes to the IM client with no callback, so nothing learns whether it went out.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.model.MsgBean;

/**
 * Sends messages no screen waits on: read reports go to {@code im/read} (whoever sent the read
 * messages hears of it), anything else out through the IM client.
 */
public class ImMessageSender {
    private static final ImMessageSender INSTANCE = new ImMessageSender();

    public static ImMessageSender getInstance() {
        return INSTANCE;
    }

    public void send(MsgBean msg) {
        if (msg.getMessageType() != MsgBean.TYPE_READ_REPORT) {
            ImClientBootstrap.getInstance().getImClient().send(msg, null);
            return;
        }
        // The report's content must itself be JSON, since it is parsed into "keys", and Gson
        // throws if it is not. The result handler does nothing.
        JsonObject body = new JsonObject();
        body.add("keys", JsonParser.parseString(msg.getContent()));
        body.addProperty("groupId", msg.getTargetId());
        MessageStore.getInstance().call("im/read", body, data -> {
        }, null);
    }
}
