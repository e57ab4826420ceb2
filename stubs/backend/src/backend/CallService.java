package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the call service (part of the backend stand-in). No audio or video flows: a call
 * is only recorded, with who is in it, and its state is reported back. {@code call/start {chatId,
 * video, invitees}} (system message 504 to the chat; a one-to-one chat gets a call record, type 20, instead;
 * invitees ring nowhere),
 * {@code call/join {chatId}} (5042 to a group), {@code call/leave {chatId}} (5043 to a group; 5041, or the ended record,
 * when the last one leaves), and {@code call/state
 * {chatId}} answering null or {biz (old flow), notify (new flow)}.
 */
public final class CallService {
    /** A call going on in a chat. */
    private static final class Call {
        String hash;
        String chatId;
        boolean video;
        final Set<String> participants = new LinkedHashSet<>();
    }

    private final ImService im;
    /** chat key -> its call. */
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private int lastId;

    public CallService(BackendServer backend, JsonObject seed, ImService im) {
        this.im = im;
        im.route("call/start", request -> {
            String key = im.chatKey(im.user(request).uid, request.required("chatId"));
            if (calls.containsKey(key)) {
                throw new BackendServer.ApiError(409, "a call is going on");
            }
            Call call = new Call();
            call.hash = "c" + (++lastId);
            call.chatId = request.required("chatId");
            call.video = request.body.has("video") && request.body.get("video").getAsBoolean();
            call.participants.add(request.uid);
            calls.put(key, call);
            if (key.startsWith("s:")) {
                record(key, request.uid, call, 1);
            } else {
                im.system(key, request.uid, 504, im.users.get(request.uid).nickname + " started a call", call.hash,
                        true, notify(call), true);
            }
            return notify(call);
        });
        im.route("call/join", request -> {
            String key = im.chatKey(im.user(request).uid, request.required("chatId"));
            Call call = call(key);
            if (call.participants.add(request.uid) && key.startsWith("g:")) {
                im.system(key, request.uid, 5042, "", call.hash, false, notify(call), false);
            }
            return notify(call);
        });
        im.route("call/leave", request -> {
            String key = im.chatKey(im.user(request).uid, request.required("chatId"));
            Call call = call(key);
            if (call.participants.remove(request.uid) && key.startsWith("g:")) {
                im.system(key, request.uid, 5043, "", call.hash, false, notify(call), false);
            }
            if (call.participants.isEmpty()) {
                calls.remove(key);
                if (key.startsWith("s:")) {
                    record(key, request.uid, call, 11);
                } else {
                    im.system(key, request.uid, 5041, "The call ended", call.hash, true, notify(call), true);
                }
            }
            return null;
        });
        im.route("call/state", request -> {
            Call call = calls.get(im.chatKey(im.user(request).uid, request.required("chatId")));
            if (call == null) {
                return null;
            }
            JsonObject biz = new JsonObject();
            biz.addProperty("callId", call.hash);
            biz.addProperty("chatId", call.chatId);
            biz.addProperty("status", 1);
            biz.addProperty("video", call.video);
            biz.add("roomUsers", members(call));
            JsonObject answer = new JsonObject();
            answer.add("biz", biz);
            answer.add("notify", notify(call));
            return answer;
        });
    }

    private Call call(String key) throws BackendServer.ApiError {
        Call call = calls.get(key);
        if (call == null) {
            throw new BackendServer.ApiError(404, "no call");
        }
        return call;
    }

    /** A one-to-one chat's call record (type 20, the old flow's event): status 1 started, 11 ended. */
    private void record(String key, String uid, Call call, int status) {
        JsonObject biz = new JsonObject();
        biz.addProperty("callId", call.hash);
        biz.addProperty("chatId", call.chatId);
        biz.addProperty("status", status);
        biz.addProperty("video", call.video);
        biz.add("roomUsers", members(call));
        JsonObject json = new JsonObject();
        json.addProperty("content", biz.toString());
        im.broadcast(key, uid, im.stamp(json, uid, key, 20), true, false);
    }

    private JsonArray members(Call call) {
        JsonArray members = new JsonArray();
        for (String uid : call.participants) {
            JsonObject member = new JsonObject();
            member.addProperty("id", uid);
            member.addProperty("name", im.users.get(uid).nickname);
            member.addProperty("avatar", im.users.get(uid).avatar);
            members.add(member);
        }
        return members;
    }

    private JsonObject notify(Call call) {
        JsonObject notify = new JsonObject();
        notify.addProperty("chat_id", call.chatId);
        notify.addProperty("hash", call.hash);
        notify.addProperty("mode", call.video ? 0 : 1);
        notify.add("participantDTOs", members(call));
        return notify;
    }
}
