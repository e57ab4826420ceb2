/*
 * Translates chat text messages through the backend call "translate/text" and tells the registered
 * listeners how it went. Every path runs through request. It posts the text and target language,
 * writes the returned translation into the message's JSON content and parsed text content, and
 * marks the message translated before running the success or failure callback. translate handles
 * received messages, and syncAutoTranslate feeds it the cached ones that still lack a translation.
 * translateSend handles an outgoing message and sends it through the IM client only after its
 * translation succeeds. Concurrent collections hold the listener list and the pending map, which
 * several threads share.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbevel.base.translate.TranslateEntity;
import com.valbevel.base.translate.TranslateManager;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.im.callback.SendMessageCallback;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Translates text messages through the backend's translation stand-in (translate/text): a
 * received one into the chat's auto-translate language, an outgoing one into the chat's sending
 * language, which it waits here for before it goes out. The listeners hear how it goes.
 */
public class MsgTranslator {
    private static final MsgTranslator INSTANCE = new MsgTranslator();

    /**
     * Copy-on-write, so a listener added or removed while a callback loop runs on another thread
     * does not disturb that loop, which iterates a snapshot.
     */
    private final List<TranslateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Outgoing messages keyed by fp. translateSend removes the entry before asking for the
     * translation, so the message leaves this map whether or not the translation succeeds.
     */
    private final Map<String, MsgBean> pending = new ConcurrentHashMap<>();

    public static MsgTranslator getInstance() {
        return INSTANCE;
    }

    public void addListener(TranslateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TranslateListener listener) {
        listeners.remove(listener);
    }

    /** The outgoing message waits for its translation ({@link #translateSend}) before it is sent. */
    public void addPending(String fp, MsgBean msg) {
        pending.put(fp, msg);
    }

    /** With the chat's auto setting on, the received texts kept without a translation get one. */
    public void syncAutoTranslate(String userUid, String chatId) {
        TranslateEntity setting = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        // With no stored setting, or auto-translate switched off, nothing is requested.
        if (setting == null || !setting.isOpenTranslate()) {
            return;
        }
        for (MsgBean msg : ChatCache.getInstance().list(chatId)) {
            // Only messages from others that have text content and no stored translation qualify,
            // so a repeated run skips the ones already translated. Each request is silent, so its
            // failures reach no listener.
            if (!msg.isMeSend() && msg.getTextMsgContent() != null && msg.getTextMsgContent().getTranslateLocal() == null) {
                translate(userUid, chatId, msg, true, true);
            }
        }
    }

    /** A received text into the chat's auto language; a silent one's failure is not told. */
    public void translate(String userUid, String chatId, MsgBean bean, boolean isAuto, boolean silent) {
        request(bean, TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId), text -> {
            for (TranslateListener listener : listeners) {
                listener.onTranslated(bean);
            }
        }, code -> {
            // A silent request iterates an empty list, so onTranslateFailed reaches nobody.
            // onTranslated above is told whatever silent is.
            for (TranslateListener listener : silent ? List.<TranslateListener>of() : listeners) {
                listener.onTranslateFailed(bean, code);
            }
        });
    }

    /** The outgoing message into the chat's sending language, then sent; if that fails it stays unsent. */
    public void translateSend(String userUid, MsgBean msg, TranslateEntity chatSetting) {
        pending.remove(msg.getFp());
        // The IM client gets the message only from request's success callback, so the message goes
        // out with its content already carrying the translation.
        request(msg, chatSetting, text -> ImClientBootstrap.getInstance().getImClient().send(msg, new SendMessageCallback() {
            @Override
            public void onAttached(MsgBean message) {
            }

            @Override
            public void onSuccess(MsgBean message) {
                ConversationManager.getInstance().onMessage(message, false);
                // Listeners hear send status 2 here and -1 on error, each with the translate
                // status the message holds (2 after request succeeded).
                statusChanged(message, 2);
            }

            @Override
            public void onError(MsgBean message, Throwable throwable) {
                statusChanged(message, -1);
            }
        }), code -> {
            // When the translation fails, the message gets send status -1 and is never handed to
            // the IM client.
            msg.setSendStatus(-1);
            for (TranslateListener listener : listeners) {
                listener.onSendTranslateFailed(msg, -1, code);
            }
        });
    }

    private void statusChanged(MsgBean msg, int sendStatus) {
        for (TranslateListener listener : listeners) {
            listener.onTranslateStatusChanged(msg, sendStatus, msg.getTranslateStatus());
        }
    }

    /** Asks for the text's translation; on success the message carries it (shown: status 2). */
    private void request(MsgBean msg, TranslateEntity setting, Consumer<String> done, IntConsumer fail) {
        JsonObject body = new JsonObject();
        // Missing text content or a missing setting puts a JSON null into the body instead of
        // failing here.
        body.addProperty("text", msg.getTextMsgContent() == null ? null : msg.getTextMsgContent().getContent());
        body.addProperty("targetLang", setting == null ? null : setting.getTranslateLanguageCode());
        MessageStore.getInstance().call("translate/text", body, data -> {
            // The existing content JSON is extended, so its other fields survive. Rebuilding the
            // text content from it makes getTranslateLocal non-null, which is what
            // syncAutoTranslate checks.
            JsonObject content = JsonParser.parseString(msg.getContent()).getAsJsonObject();
            content.addProperty("realShowTranslate", data.getAsString());
            content.addProperty("translateLocal", data.getAsString());
            msg.setContent(content.toString());
            msg.setTextMsgContent(TextMsgContent.from(content.toString()));
            msg.setTranslateStatus(2);
            done.accept(data.getAsString());
        }, (code, text) -> fail.accept(code));
    }
}
