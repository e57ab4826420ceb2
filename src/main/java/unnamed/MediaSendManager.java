/*
 * Runs the two stages of sending media. queue either lets the open chat show the message first,
 * and the chat then calls notifyAttached, or calls notifyAttached directly. notifyAttached reads
 * and uploads the local files on one background thread and stores the returned URLs on the
 * message. Back on the main thread it tells the file observer and sends the message through the IM
 * client. The chat's media callback is looked up by target id at each report, so a chat registered
 * later still hears the outcome.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.valbevel.base.http.HttpException;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.im.callback.SendMediaMessageCallback;
import com.valbevel.imsdk.netty.im.callback.SendMessageCallback;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Sends media messages (images, video, voice, files): once the chat has shown one
 * ({@link #notifyAttached}), its files are uploaded in turn ({@code file/upload}, with progress)
 * and the message then goes out with their URLs. The chat's {@link SendMediaMessageCallback} and
 * the status listeners hear how it goes; the chat's file observer hears when a file message's
 * files change.
 */
public class MediaSendManager {
    private static final MediaSendManager INSTANCE = new MediaSendManager();

    /**
     * Copy-on-write, so a listener can be removed while a status is being delivered.
     */
    private final List<MessageStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * One observer per chat id; observing again replaces the earlier one.
     */
    private final Map<String, Consumer<MsgBean>> fileObservers = new ConcurrentHashMap<>();
    /**
     * A single thread, so uploads run one message at a time, in the order the messages were
     * attached.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static MediaSendManager getInstance() {
        return INSTANCE;
    }

    public void addStatusListener(MessageStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(MessageStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void observeFileMsg(String chatId, Consumer<MsgBean> observer) {
        fileObservers.put(chatId, observer);
    }

    /** Shows a queued media message in its chat; with no chat open it goes out at once. */
    void queue(MsgBean msg) {
        SendMediaMessageCallback callback = ImConnectionManager.getInstance().getMediaCallback(msg.getTargetId());
        if (callback != null) {
            callback.onAttached(msg, true);
        } else {
            notifyAttached(msg);
        }
    }

    /** The message is shown: uploads its files (unless done before) and sends it. */
    public void notifyAttached(MsgBean msg) {
        // Read on the calling thread; the same client instance does both the upload and the send.
        ImClient client = ImClientBootstrap.getInstance().getImClient();
        uploader.execute(() -> {
            try {
                // Upload status 1 means the URLs are already set, so a resend skips the upload and
                // only sends again.
                if (msg.getUploadFileStatus() != 1) {
                    if (msg.getLocalFileThumbPath() != null) {
                        // The thumbnail is uploaded first and reports no progress; only the main
                        // file reports progress.
                        msg.setThumbPath(upload(client, msg, msg.getLocalFileThumbPath(), false));
                    }
                    msg.setFilePath(upload(client, msg, msg.getLocalFilePath(), true));
                    // A type 1 message with no thumbnail of its own uses the uploaded file's URL
                    // as its thumbnail.
                    if (msg.getThumbPath() == null && msg.getMessageType() == 1) {
                        msg.setThumbPath(msg.getFilePath());
                    }
                    msg.setUploadFileStatus(1);
                    msg.setUpload(true);
                }
                main.post(() -> {
                    notifyFileChanged(msg);
                    send(client, msg);
                });
            } catch (IOException | HttpException e) {
                main.post(() -> failed(msg, e));
            }
        });
    }

    private String upload(ImClient client, MsgBean msg, String path, boolean report) throws IOException, HttpException {
        File file = new File(path);
        // The whole file is read into memory and then Base64-encoded into the JSON body, so the
        // body is about four thirds of the file's size.
        byte[] data = Files.readAllBytes(file.toPath());
        if (report && msg.getMessageType() == 5) {
            // A file message's file is stored encrypted (FileDetailActivity decrypts it).
            data = FileEncryptChecker.encrypt(data);
        }
        // The file name goes through Gson so that quotes and other special characters are escaped.
        // The Base64 data needs no escaping, since it has no quotes or backslashes.
        byte[] body = ("{\"fileName\":" + new Gson().toJson(file.getName()) + ",\"data\":\""
                + Base64.encodeToString(data, Base64.NO_WRAP) + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        // Progress is posted to the main thread with the total body length and the bytes sent so
        // far. The reply must hold a "url" string, which becomes the stored path.
        return client.upload("file/upload", body, sent -> {
            if (report) {
                main.post(() -> {
                    SendMediaMessageCallback callback = ImConnectionManager.getInstance().getMediaCallback(msg.getTargetId());
                    if (callback != null) {
                        callback.onProgress(msg, body.length, sent);
                    }
                });
            }
        }).getAsJsonObject().get("url").getAsString();
    }

    private void send(ImClient client, MsgBean msg) {
        client.send(msg, new SendMessageCallback() {
            @Override
            public void onAttached(MsgBean message) {
            }

            @Override
            public void onSuccess(MsgBean message) {
                // Status 2 reports success; the conversation list is updated before the chat's
                // callback runs.
                statusChanged(message, 2);
                ConversationManager.getInstance().onMessage(message, false);
                SendMediaMessageCallback callback = ImConnectionManager.getInstance().getMediaCallback(message.getTargetId());
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(MsgBean message, Throwable throwable) {
                failed(message, throwable);
            }
        });
    }

    private void failed(MsgBean msg, Throwable error) {
        // -1 marks the message failed both on the message itself and to the status listeners.
        msg.setSendStatus(-1);
        statusChanged(msg, -1);
        SendMediaMessageCallback callback = ImConnectionManager.getInstance().getMediaCallback(msg.getTargetId());
        if (callback != null) {
            callback.onError(msg, error);
        }
    }

    private void statusChanged(MsgBean msg, int status) {
        for (MessageStatusListener listener : statusListeners) {
            listener.onSendStatusChanged(msg, status);
        }
    }

    void notifyFileChanged(MsgBean msg) {
        Consumer<MsgBean> observer = fileObservers.get(msg.getTargetId());
        if (observer != null) {
            observer.accept(msg);
        }
    }
}
