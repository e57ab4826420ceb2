/*
 * Keeps, in memory, the JSON of each chat's newest message under the key "userUid_chatId", so the
 * same message can be read back either as a ConversationLastMsgEntity or as a MsgBean.
 * put(MsgBean) stores isMeSend as a JSON property, and getMsg reads it back from that property and
 * sets the target to the chatId of the key. The store is shared by the whole process through
 * getInstance and holds entries until remove or clear.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valbevel.imsdk.db.greendao.ConversationLastMsgEntity;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last message of each conversation, per user, as the message's JSON (with isMeSend).
 */
public class ConversationLastMsgStore {
    private static final ConversationLastMsgStore INSTANCE = new ConversationLastMsgStore();

    private final Gson gson = new Gson();
    /**
     * A concurrent map, so gets and puts from different threads need no locking; a key looks like
     * "u1_g9".
     */
    private final Map<String, JsonObject> lastMsgs = new ConcurrentHashMap<>();

    public static ConversationLastMsgStore getInstance() {
        return INSTANCE;
    }

    /** The conversation's last message, or null. */
    public ConversationLastMsgEntity get(String userUid, String chatId) {
        JsonObject json = lastMsgs.get(userUid + "_" + chatId);
        return json == null ? null : gson.fromJson(json, ConversationLastMsgEntity.class);
    }

    MsgBean getMsg(String userUid, String chatId) {
        JsonObject json = lastMsgs.get(userUid + "_" + chatId);
        if (json == null) {
            return null;
        }
        MsgBean msg = gson.fromJson(json, MsgBean.class);
        // JSON stored through put(JsonObject) without isMeSend reads back as not sent by me.
        msg.setMeSend(json.has("isMeSend") && json.get("isMeSend").getAsBoolean());
        // The chatId from the key replaces whatever target the stored JSON held.
        msg.setTargetId(chatId);
        return msg;
    }

    void put(String userUid, String chatId, JsonObject json) {
        lastMsgs.put(userUid + "_" + chatId, json);
    }

    void put(String userUid, String chatId, MsgBean msg) {
        // A new tree is built on each call, so adding the property leaves msg itself untouched.
        JsonObject json = gson.toJsonTree(msg).getAsJsonObject();
        json.addProperty("isMeSend", msg.isMeSend());
        put(userUid, chatId, json);
    }

    void remove(String userUid, String chatId) {
        lastMsgs.remove(userUid + "_" + chatId);
    }

    void clear() {
        lastMsgs.clear();
    }
}
