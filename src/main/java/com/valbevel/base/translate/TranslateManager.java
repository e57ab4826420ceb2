/*
 * Process-wide singleton that stores translation settings as JSON strings in UserSettings, one key
 * per kind, user and chat. Reads turn the stored string back into an entity, and writes serialize
 * the given entity over it. The boolean update methods read the setting, set openTranslate and
 * write it back, keeping the rest of the stored setting.
 */
package com.valbevel.base.translate;

import unnamed.GsonHolder;
import unnamed.UserSettings;

/**
 * The user's translation settings per chat, kept in the settings: the chat setting ("chat")
 * translates what the user sends, the auto setting ("auto") what the user receives; null if unset.
 */
public class TranslateManager {
    private static final TranslateManager INSTANCE = new TranslateManager();

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    public TranslateEntity getChatTranslateSetting(String userUid, String chatId) {
        return read("chat", userUid, chatId);
    }

    public TranslateEntity getAutoTranslateSetting(String userUid, String chatId) {
        return read("auto", userUid, chatId);
    }

    /** Switches the sending translation on or off; answers the setting kept. */
    public TranslateEntity updateChatTranslateSetting(String userUid, String chatId, boolean open) {
        return write("chat", userUid, chatId, switched(getChatTranslateSetting(userUid, chatId), open));
    }

    public TranslateEntity updateChatTranslateSetting(String userUid, String chatId, TranslateEntity entity) {
        return write("chat", userUid, chatId, entity);
    }

    public void updateAutoTranslateSetting(String userUid, String chatId, boolean open) {
        write("auto", userUid, chatId, switched(getAutoTranslateSetting(userUid, chatId), open));
    }

    public void updateAutoTranslateSetting(String userUid, String chatId, TranslateEntity entity) {
        write("auto", userUid, chatId, entity);
    }

    private static TranslateEntity switched(TranslateEntity entity, boolean open) {
        // Reuses and mutates the stored entity when one exists, so its channel and language
        // survive. Otherwise it starts from a blank TranslateEntity whose text fields stay null.
        TranslateEntity result = entity == null ? new TranslateEntity() : entity;
        result.setOpenTranslate(open);
        return result;
    }

    private static TranslateEntity read(String kind, String userUid, String chatId) {
        // The key joins kind, user and chat with underscores: kind "chat", user "u1" and chat "c9"
        // give "translate_chat_u1_c9". The null default lets a missing key reach Gson as null, and
        // Gson's fromJson answers null for null input.
        String json = UserSettings.getInstance().getSetting("translate_" + kind + "_" + userUid + "_" + chatId, null);
        return GsonHolder.getGson().fromJson(json, TranslateEntity.class);
    }

    private static TranslateEntity write(String kind, String userUid, String chatId, TranslateEntity entity) {
        // Overwrites the whole stored value; the caller's own entity is returned.
        UserSettings.getInstance().setSetting("translate_" + kind + "_" + userUid + "_" + chatId, GsonHolder.getGson().toJson(entity));
        return entity;
    }
}
