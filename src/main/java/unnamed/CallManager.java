/*
 * Singleton whose only state is callChatId: startGroupCall and joinCall set it once the server
 * accepts, and isCalling reads it. Both send a JSON body through MessageStore.call with a success
 * handler and a failure handler.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in call client: it only talks to the backend stand-in's call service (stubs/backend
 * CallService), which records a call and who is in it and reports its state. No audio or video
 * flows. The user is in a call from starting or joining one on.
 */
public class CallManager {
    private static final CallManager INSTANCE = new CallManager();

    /** The chat whose call the user is in, or null. */
    private volatile String callChatId;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public boolean isCalling() {
        return callChatId != null;
    }

    /** Starts a call in the group with the invitees picked; the group hears of it (system 504). */
    public void startGroupCall(String chatId, boolean isVideo, List<String> invitees, ActionCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("video", isVideo);
        // Gson turns the list into a JSON array of ids.
        body.add("invitees", GsonHolder.getGson().toJsonTree(invitees));
        MessageStore.getInstance().call("call/start", body, data -> {
            // Set before onSuccess, so the callback already sees isCalling as true. On failure it
            // is left unchanged and the code goes to callback.onFail.
            callChatId = chatId;
            callback.onSuccess();
        }, callback::onFail);
    }

    /** Joins the chat's call (callId names it; the stand-in keeps one call a chat). */
    public void joinCall(boolean isVideo, String chatId, String callId) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("callId", callId);
        // A failed join only shows a toast with the mapped error text; callChatId stays as it was.
        MessageStore.getInstance().call("call/join", body, data -> callChatId = chatId,
                (code, msg) -> ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg)));
    }
}
