/*
 * Stateless singleton: startChat only posts the chat id and the video flag to call/start.
 */
package unnamed;

import com.google.gson.JsonObject;

/**
 * One-to-one audio and video calls. A plain stand-in client of the backend's call service: no
 * audio or video flows; call/start records the call, and the chat hears of it from the service
 * (a call record row, message type 20).
 */
public class ChatSession {
    private static final ChatSession INSTANCE = new ChatSession();

    public static ChatSession getInstance() {
        return INSTANCE;
    }

    public void startChat(String chatId, String chatName, String chatAvatar, boolean video) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("video", video);
        // Success needs no action here; a failure shows a toast with the text ErrorCodes maps from
        // the code and message.
        MessageStore.getInstance().call("call/start", body, data -> {
        }, (code, msg) -> ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg)));
    }
}
