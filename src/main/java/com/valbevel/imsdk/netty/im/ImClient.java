/*
 * A poll thread, started by connect, loops over blocking im/poll requests and hands each answer's
 * events to dispatch in one main-thread task. Sends and close run one at a time on a single
 * executor thread. send records each message by fp in the pending map and starts its timer before
 * the request goes out. Whichever outcome comes first takes the entry out: the acknowledgement
 * (dispatch), a server refusal, or the timer (both through fail). So each callback is called at
 * most once. Every request goes through exchange as a JSON POST whose answer carries code, msg and
 * data.
 */
package com.valbevel.imsdk.netty.im;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.HttpException;
import com.valbevel.imsdk.R;
import com.valbevel.imsdk.netty.exception.TimeErrorException;
import com.valbevel.imsdk.netty.im.callback.SendMessageCallback;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongConsumer;

import unnamed.MessageStore;
import unnamed.ServerTime;

/**
 * One user's connection to the IM server. Messages go up as {@code POST im/send}; everything the
 * server has for the user comes down the push channel, a long poll ({@code im/poll} with the last
 * event seq seen, answered at once when events wait, else after up to 25 s): messages, the
 * acknowledgements of the user's own messages (server id and time), read receipts, online status
 * and removed users. A message not acknowledged within {@link #SEND_TIMEOUT_MS} fails with a
 * {@link TimeErrorException}. Listener calls and send results arrive on the main thread.
 */
public class ImClient {
    /**
     * Values passed to Listener.onConnectStatus.
     */
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int FAILED = 2;
    /**
     * Counted from the call to send, so time spent queued behind earlier sends on the executor
     * counts too.
     */
    public static final long SEND_TIMEOUT_MS = 15_000L;
    private static final long RETRY_MS = 3_000L;
    private static final Gson GSON = new Gson();

    /** What the push channel brings. */
    public interface Listener {
        void onConnectStatus(int status);

        void onMessage(MsgBean message);

        void onReadReceipt(String fp, String targetId, int sendStatus, long readCount, long totalCount);

        void onOnlineStatus(String uid, boolean online, String deviceType);

        void onUsersRemoved(String chatId, String[] uids);
    }

    /**
     * What send keeps per fp until the message is acknowledged or fails: the bean to update and
     * the callback to tell.
     */
    private static final class Pending {
        final MsgBean message;
        final SendMessageCallback callback;

        Pending(MsgBean message, SendMessageCallback callback) {
            this.message = message;
            this.callback = callback;
        }
    }

    private final String baseUrl;
    private final String uid;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** One thread, so that messages reach the server in the order they were sent. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "im-client");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Concurrent because send puts from the caller's thread while dispatch and fail remove on the
     * main thread. The single remove decides which outcome wins.
     */
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final MsgTimeoutTimerManager msgTimeoutTimerManager = new MsgTimeoutTimerManager();
    /**
     * Written by connect and close on the caller's thread and read by the poll thread, hence
     * volatile.
     */
    private volatile boolean running;

    public ImClient(String serverUrl, String uid, Listener listener) {
        // Adds a missing trailing slash so that api paths such as "im/send" can simply be
        // appended.
        this.baseUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        this.uid = uid;
        this.listener = listener;
    }

    public String getUid() {
        return uid;
    }

    public MsgTimeoutTimerManager getMsgTimeoutTimerManager() {
        return msgTimeoutTimerManager;
    }

    /** Starts the push channel; it reconnects by itself until {@link #close()}. */
    public void connect() {
        running = true;
        Thread thread = new Thread(this::pollLoop, "im-poll-" + uid);
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        running = false;
        // Queued on the executor, so the disconnect goes out after any sends already queued. The
        // poll thread stops once its current request returns.
        executor.execute(() -> {
            try {
                request("im/disconnect", new JsonObject());
            } catch (IOException | HttpException e) {
                // the server notices the silence by itself
            }
        });
    }

    /**
     * Sends a message; the callback (may be null) hears onSuccess once the server acknowledges
     * it (with its sMsgId, time and status 2), or onError (status -1) when the server refuses it
     * or the acknowledgement does not come in time.
     */
    public void send(MsgBean message, SendMessageCallback callback) {
        String fp = message.getFp();
        // Recorded and timed before the request is queued, so an acknowledgement that comes back
        // at once already finds its entry.
        pending.put(fp, new Pending(message, callback));
        msgTimeoutTimerManager.add(fp);
        // Serialized on the caller's thread, so later changes to the bean do not change what is
        // sent. Gson leaves the bean's transient fields out.
        String json = GSON.toJson(message);
        executor.execute(() -> {
            try {
                request("im/send", json);
            } catch (HttpException e) {
                // A refusal fails the message at once, on the main thread like the other outcomes.
                main.post(() -> fail(fp, e));
            } catch (IOException e) {
                // not delivered: the timeout manager fails it
            }
        });
    }

    /** One blocking request as this user; answers the response's data. */
    public JsonElement request(String api, Object body) throws IOException, HttpException {
        // A String is taken as ready JSON; anything else goes through Gson.
        String json = body instanceof String ? (String) body : GSON.toJson(body);
        return exchange(api, json.getBytes(StandardCharsets.UTF_8), null);
    }

    /** A blocking upload of a large body, telling how many of its bytes are out. */
    public JsonElement upload(String api, byte[] body, LongConsumer progress) throws IOException, HttpException {
        return exchange(api, body, progress);
    }

    private JsonElement exchange(String api, byte[] body, LongConsumer progress) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + api).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10_000);
            // Longer than the 25 s a poll may be held, so a waiting poll is not cut off as a read
            // timeout.
            connection.setReadTimeout(40_000);
            connection.setRequestProperty("X-Uid", uid);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            // The length is fixed up front, so the body streams out as it is written and the
            // progress counts bytes actually handed to the connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                // Writes 64 KiB at a time and reports the bytes out so far. A 150 000-byte body
                // reports 65 536, then 131 072, then 150 000. An empty body writes nothing and
                // reports nothing.
                for (int offset = 0; offset < body.length; offset += 64 * 1024) {
                    out.write(body, offset, Math.min(64 * 1024, body.length - offset));
                    if (progress != null) {
                        progress.accept(Math.min(offset + 64 * 1024, body.length));
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // HttpURLConnection throws IOException here for an HTTP error status, so such failures
            // reach callers as IOException, not HttpException.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JsonObject answer = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
            int code = answer.get("code").getAsInt();
            // Any code other than HttpData.CODE_SUCCESS becomes an HttpException carrying the
            // server's msg.
            if (code != HttpData.CODE_SUCCESS) {
                throw new HttpException(code, answer.get("msg").getAsString());
            }
            // JsonObject.get answers null when the answer has no data.
            return answer.get("data");
        } finally {
            connection.disconnect();
        }
    }

    private void pollLoop() {
        // -1 means a new session. The poll then asks with wait 0, so the server answers at once,
        // and that success is reported as CONNECTED. Example: if the first answer has seq 40,
        // after becomes 40 and the next poll waits up to 25 s for events after 40.
        long after = -1;
        // Makes FAILED show only once per outage; any successful poll resets it.
        boolean failed = false;
        main.post(() -> listener.onConnectStatus(CONNECTING));
        while (running) {
            try {
                JsonObject poll = new JsonObject();
                poll.addProperty("after", after);
                poll.addProperty("wait", after < 0 ? 0 : 25);
                JsonObject data = request("im/poll", poll).getAsJsonObject();
                // Closed while the poll was held, so the events of this answer are dropped.
                if (!running) {
                    return;
                }
                ServerTime.sync(data.get("time").getAsLong());
                // Taken before after changes, as a local final value, so the main-thread task sees
                // this poll's answer.
                boolean connected = after < 0;
                after = data.get("seq").getAsLong();
                failed = false;
                JsonArray events = data.getAsJsonArray("events");
                // CONNECTED is reported before the new session's events, and all events of one
                // answer are dispatched in order within a single main-thread task.
                main.post(() -> {
                    if (connected) {
                        listener.onConnectStatus(CONNECTED);
                    }
                    for (JsonElement event : events) {
                        dispatch(event.getAsJsonObject());
                    }
                });
            } catch (IOException | HttpException | RuntimeException e) {
                if (!running) {
                    return;
                }
                // A new session follows: the server drops what it kept for the old one.
                after = -1;
                if (!failed) {
                    failed = true;
                    main.post(() -> listener.onConnectStatus(FAILED));
                }
                try {
                    // An interrupt ends the loop for good.
                    Thread.sleep(RETRY_MS);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private void dispatch(JsonObject event) {
        // Unknown event types are ignored.
        switch (event.get("type").getAsString()) {
            case "msg":
                listener.onMessage(GSON.fromJson(event.get("msg"), MsgBean.class));
                break;
            case "ack": {
                String fp = event.get("fp").getAsString();
                // Cancels the timer before taking the entry. A fp that is not pending, such as one
                // already failed by timeout, finds nothing and changes nothing.
                msgTimeoutTimerManager.remove(fp);
                Pending sent = pending.remove(fp);
                if (sent != null) {
                    sent.message.setsMsgId(event.get("sMsgId").getAsString());
                    sent.message.setLocalSendTime(event.get("time").getAsLong());
                    sent.message.setSendStatus(2);
                    if (sent.callback != null) {
                        sent.callback.onSuccess(sent.message);
                    }
                }
                break;
            }
            case "read":
                listener.onReadReceipt(event.get("fp").getAsString(), event.get("targetId").getAsString(),
                        event.get("status").getAsInt(), event.get("readCount").getAsLong(), event.get("totalCount").getAsLong());
                break;
            case "online":
                listener.onOnlineStatus(event.get("uid").getAsString(), event.get("online").getAsBoolean(),
                        event.get("deviceType").getAsString());
                break;
            case "usersRemoved":
                listener.onUsersRemoved(event.get("chatId").getAsString(), GSON.fromJson(event.get("uids"), String[].class));
                break;
            default:
                break;
        }
    }

    /**
     * Always runs on the main thread: send posts it, and the timers run through main.
     */
    private void fail(String fp, Exception error) {
        msgTimeoutTimerManager.remove(fp);
        Pending sent = pending.remove(fp);
        if (sent != null) {
            sent.message.setSendStatus(-1);
            if (sent.callback != null) {
                sent.callback.onError(sent.message, error);
            }
        }
    }

    /** The send timeouts, one per pending fp. */
    public class MsgTimeoutTimerManager {
        /**
         * An inner class, so its timers use the client's main handler and fail. The map holds each
         * fp's Runnable so that remove can cancel exactly that one.
         */
        private final Map<String, Runnable> timers = new ConcurrentHashMap<>();

        void add(String fp) {
            // Cancels any earlier timer for the same fp, so adding it again restarts the 15 s.
            remove(fp);
            Runnable timer = () -> {
                // Drops its own entry first, so the remove that fail then calls finds nothing to
                // cancel.
                timers.remove(fp);
                fail(fp, new TimeErrorException(MessageStore.getInstance().getString(R.string.im_send_timeout)));
            };
            timers.put(fp, timer);
            main.postDelayed(timer, SEND_TIMEOUT_MS);
        }

        /** Cancels the timeout of that fp: the message will not fail by timeout any more. */
        public void remove(String fp) {
            Runnable timer = timers.remove(fp);
            if (timer != null) {
                main.removeCallbacks(timer);
            }
        }
    }
}
