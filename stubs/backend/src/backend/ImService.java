package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Stand-in for the IM server's messaging side (part of the backend stand-in, see
 * {@link BackendServer}). It keeps the users and groups of the seed and every message in memory
 * and does the messaging work:
 * <ul>
 * <li>push channel {@code im/poll {after, wait}}: a long poll answering {seq, time, events}; after
 * -1 opens a new session (what waited for an older one is dropped but acknowledgements, the user
 * goes online and hears who else is). Events: {type:"msg", msg}, {type:"ack", fp, sMsgId, time,
 * targetId}, {type:"read", fp, targetId, status, readCount, totalCount}, {type:"online", uid,
 * online, deviceType}, {type:"usersRemoved", chatId, uids}. {@code im/disconnect}; a user silent for 35 s
 * goes offline;</li>
 * <li>{@code im/send} (a message's JSON, targetId = a user or a group): server id and time, kept,
 * acknowledged to the sender and pushed to the peer or every other group member; refused
 * (41020) for a muted member;</li>
 * <li>{@code im/history {chatId, beforeTime | sinceTime, size}} answers {list (oldest first),
 * more}; {@code im/search {chatId, keyword, senderUids}}; {@code im/media {chatId, type (1 or 2;
 * 0 both), senderUids (any when empty)}}; {@code im/conversations};</li>
 * <li>{@code im/withdraw {sMsgId}} (the others get a type-8 message), {@code im/delete {sMsgIds,
 * bothSides}} (both sides only for what the user may withdraw; the others get a type-9 message),
 * {@code im/clear {chatId}}, {@code im/read {keys ["sMsgId_uid_fp"]}} (the chat is read up to each message named; each sender hears status 4 and the counts);</li>
 * <li>{@code chat/scheduleDelete/set {chatId, days}} (system messages 232 and 2321; older
 * messages are no longer served) and {@code /get};</li>
 * <li>{@code file/upload {fileName, data (Base64)}} answers {url}, served under /files/ by {@link FileServer}.</li>
 * </ul>
 * Groups, contacts, notices and links are in {@link GroupService}.
 */
public final class ImService {
    static final long DAY = 86_400_000L;

    /** A user of the seed. */
    static final class User {
        String uid;
        String nickname;
        String avatar;
        String phone;
        String roleName;
        String roleNameEn;
        String headWearUrl;
        int roleId = 1;
        int disableStatus;
        boolean payPassword;
    }

    /** A group: its members' roles (0 member, 1 admin, 2 owner), mutes and switches. */
    static final class Group {
        String id;
        String name;
        String avatar;
        final Map<String, Integer> roles = new LinkedHashMap<>();
        /** uid -> {start, end}; end -1 = for good. */
        final Map<String, long[]> mutes = new LinkedHashMap<>();
        final List<GroupService.Notice> notices = new ArrayList<>();
        boolean muteAll;
        boolean privateChat;
        boolean dissolved;
    }

    /** One kept message. */
    static final class Msg {
        final JsonObject json;
        final String chat;
        final String sender;
        final long time;
        final Set<String> readers = new HashSet<>();
        final Set<String> hiddenFor = new HashSet<>();

        Msg(JsonObject json, String chat, String sender, long time) {
            this.json = json;
            this.chat = chat;
            this.sender = sender;
            this.time = time;
        }

        String sMsgId() {
            return json.get("sMsgId").getAsString();
        }

        int type() {
            return json.get("messageType").getAsInt();
        }
    }

    /** A user's events waiting to be polled, numbered by seq. */
    static final class Mailbox {
        private final ArrayDeque<JsonObject> events = new ArrayDeque<>();
        private long seq;
        volatile long lastSeen;
        boolean online;

        synchronized void add(JsonObject event) {
            event.addProperty("seq", ++seq);
            events.add(event);
            notifyAll();
        }

        /** A new session: what waited for the old one goes, but the acknowledgements. */
        synchronized void reset() {
            events.removeIf(event -> !"ack".equals(event.get("type").getAsString()));
        }

        /** The events after the given seq, waiting up to waitMs for one. */
        synchronized JsonObject take(long after, long waitMs) throws InterruptedException {
            events.removeIf(event -> event.get("seq").getAsLong() <= after);
            long end = System.currentTimeMillis() + waitMs;
            for (long left = waitMs; events.isEmpty() && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
            JsonArray list = new JsonArray();
            events.forEach(list::add);
            JsonObject answer = new JsonObject();
            answer.addProperty("seq", events.isEmpty() ? seq : events.getLast().get("seq").getAsLong());
            answer.add("events", list);
            return answer;
        }
    }

    final BackendServer backend;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Set<String>> friends = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, List<Msg>> chats = new LinkedHashMap<>();
    private final Map<String, Msg> bySMsgId = new LinkedHashMap<>();
    private final Map<String, Long> clearTimes = new LinkedHashMap<>();
    /** chat -> {since, days}. */
    private final Map<String, long[]> scheduleDeletes = new LinkedHashMap<>();
    private final Map<String, Mailbox> mailboxes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long lastTime;
    private int lastId;

    public ImService(BackendServer backend, JsonObject seed) {
        this.backend = backend;
        for (JsonElement element : seed.getAsJsonArray("users")) {
            User user = BackendServer.GSON.fromJson(element, User.class);
            users.put(user.uid, user);
            friends.put(user.uid, new TreeSet<>());
        }
        for (JsonElement element : seed.getAsJsonArray("friends")) {
            String a = element.getAsJsonArray().get(0).getAsString();
            String b = element.getAsJsonArray().get(1).getAsString();
            friends.get(a).add(b);
            friends.get(b).add(a);
        }
        for (JsonElement element : seed.getAsJsonArray("groups")) {
            JsonObject json = element.getAsJsonObject();
            Group group = new Group();
            group.id = json.get("groupId").getAsString();
            group.name = json.get("groupName").getAsString();
            group.avatar = json.has("groupAvatar") ? json.get("groupAvatar").getAsString() : "";
            json.getAsJsonArray("members").forEach(uid -> group.roles.put(uid.getAsString(), 0));
            json.getAsJsonArray("admins").forEach(uid -> group.roles.put(uid.getAsString(), 1));
            group.roles.put(json.get("ownerUid").getAsString(), 2);
            groups.put(group.id, group);
        }
        // Seeded history: each entry's texts go back and forth between its two users, oldest first.
        if (seed.has("history")) {
            for (JsonElement element : seed.getAsJsonArray("history")) {
                String[] pair = BackendServer.GSON.fromJson(element.getAsJsonObject().get("between"), String[].class);
                JsonArray texts = element.getAsJsonObject().getAsJsonArray("texts");
                String key = "s:" + (pair[0].compareTo(pair[1]) < 0 ? pair[0] + "|" + pair[1] : pair[1] + "|" + pair[0]);
                for (int i = 0; i < texts.size(); i++) {
                    JsonObject content = new JsonObject();
                    content.addProperty("mContent", texts.get(i).getAsString());
                    JsonObject json = new JsonObject();
                    json.addProperty("content", content.toString());
                    keep(key, stamp(json, pair[i % 2], key, 0), pair[i % 2], json.get("localSendTime").getAsLong());
                }
            }
        }
        backend.route("im/poll", this::poll);
        route("im/disconnect", request -> {
            mailbox(user(request).uid).lastSeen = 0;
            reap();
            return null;
        });
        route("im/send", request -> {
            deliver(user(request).uid, request.body);
            return null;
        });
        route("im/read", this::read);
        route("im/history", this::history);
        route("im/search", this::search);
        route("im/media", request -> {
            int type = request.num("type", 0);
            Set<String> senders = new HashSet<>();
            request.body.getAsJsonArray("senderUids").forEach(uid -> senders.add(uid.getAsString()));
            return list(request, msg -> (type == 0 ? msg.type() == 1 || msg.type() == 2 : msg.type() == type)
                    && (senders.isEmpty() || senders.contains(msg.sender)));
        });
        route("im/conversations", this::conversations);
        route("im/withdraw", this::withdraw);
        route("im/delete", this::delete);
        route("im/clear", request -> {
            String uid = user(request).uid;
            clearTimes.put(uid + "|" + chatKey(uid, request.required("chatId")), now());
            return null;
        });
        route("chat/scheduleDelete/set", this::setScheduleDelete);
        route("chat/scheduleDelete/get", request -> {
            long[] schedule = scheduleDeletes.get(chatKey(user(request).uid, request.required("chatId")));
            JsonObject answer = new JsonObject();
            answer.addProperty("deleteStartTime", schedule == null ? -1 : schedule[0]);
            answer.addProperty("duration", schedule == null ? -1 : schedule[1] * DAY);
            return answer;
        });
        String filesUrl = backend.files(id -> {
            synchronized (this) {
                return files.get(id);
            }
        });
        route("file/upload", request -> {
            user(request);
            String id = "f" + (++lastId);
            files.put(id, Base64.getDecoder().decode(request.required("data")));
            JsonObject answer = new JsonObject();
            answer.addProperty("url", filesUrl + "files/" + id + "/"
                    + URLEncoder.encode(request.required("fileName"), StandardCharsets.UTF_8));
            return answer;
        });
        ScheduledExecutorService reaper = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "im-reaper");
            thread.setDaemon(true);
            return thread;
        });
        reaper.scheduleWithFixedDelay(this::reap, 5, 5, TimeUnit.SECONDS);
    }

    /** Registers an API whose work runs under this service's lock. */
    void route(String api, BackendServer.Handler handler) {
        backend.route(api, request -> {
            synchronized (this) {
                return handler.handle(request);
            }
        });
    }

    User user(BackendServer.Request request) throws BackendServer.ApiError {
        User user = request.uid == null ? null : users.get(request.uid);
        if (user == null) {
            throw new BackendServer.ApiError(401, "unknown user");
        }
        return user;
    }

    /** A server time, later than every one given before. */
    long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    String newId() {
        return "m" + (++lastId);
    }

    // ---- chats ----

    /** The key of the chat of uid with chatId (a user or a group). */
    String chatKey(String uid, String chatId) throws BackendServer.ApiError {
        Group group = groups.get(chatId);
        if (group != null) {
            if (!group.roles.containsKey(uid)) {
                throw new BackendServer.ApiError(41003, "not in the group");
            }
            return "g:" + chatId;
        }
        if (!users.containsKey(chatId)) {
            throw new BackendServer.ApiError(404, "no chat " + chatId);
        }
        return "s:" + (uid.compareTo(chatId) < 0 ? uid + "|" + chatId : chatId + "|" + uid);
    }

    List<String> participants(String key) {
        if (key.startsWith("g:")) {
            return new ArrayList<>(groups.get(key.substring(2)).roles.keySet());
        }
        return List.of(key.substring(2).split("\\|"));
    }

    /** The chat's id as uid sees it: the group, or the other user. */
    static String chatIdFor(String key, String uid) {
        if (key.startsWith("g:")) {
            return key.substring(2);
        }
        String[] pair = key.substring(2).split("\\|");
        return pair[0].equals(uid) ? pair[1] : pair[0];
    }

    List<Msg> messages(String key) {
        return chats.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private boolean visible(Msg msg, String uid) {
        long[] schedule = scheduleDeletes.get(msg.chat);
        return !msg.hiddenFor.contains(uid) && msg.time >= clearTimes.getOrDefault(uid + "|" + msg.chat, 0L)
                && (schedule == null || msg.time >= System.currentTimeMillis() - schedule[1] * DAY);
    }

    /** The chat's messages that uid may see, oldest first. */
    List<Msg> visible(String key, String uid) {
        List<Msg> list = new ArrayList<>();
        for (Msg msg : messages(key)) {
            if (visible(msg, uid)) {
                list.add(msg);
            }
        }
        return list;
    }

    /** Since when uid sees the chat's messages (0 = from the start). */
    long clearTime(String uid, String key) {
        return clearTimes.getOrDefault(uid + "|" + key, 0L);
    }

    /** A message as viewer sees it: for the sender, sent (2) or read (4) with the counts. */
    JsonObject view(Msg msg, String viewer) {
        JsonObject json = msg.json.deepCopy();
        if (viewer.equals(msg.sender)) {
            json.addProperty("sendStatus", msg.readers.isEmpty() ? 2 : 4);
            json.addProperty("sendReadCount", msg.readers.size());
            json.addProperty("sendTotalCount", participants(msg.chat).size() - 1);
        } else {
            json.addProperty("sendStatus", msg.readers.contains(viewer) ? 4 : 2);
        }
        return json;
    }

    private JsonArray views(List<Msg> list, String viewer) {
        JsonArray array = new JsonArray();
        list.forEach(msg -> array.add(view(msg, viewer)));
        return array;
    }

    private Msg keep(String key, JsonObject json, String sender, long time) {
        Msg msg = new Msg(json, key, sender, time);
        messages(key).add(msg);
        bySMsgId.put(msg.sMsgId(), msg);
        return msg;
    }

    /** A message with the sender's fields and a new server id and time. */
    JsonObject stamp(JsonObject json, String uid, String key, int messageType) {
        User sender = users.get(uid);
        boolean group = key.startsWith("g:");
        json.addProperty("sMsgId", newId());
        json.addProperty("localSendTime", now());
        json.addProperty("messageType", messageType);
        json.addProperty("fromRealUid", uid);
        json.addProperty("fromUid", group ? key.substring(2) : uid);
        json.addProperty("targetId", chatIdFor(key, uid));
        json.addProperty("chatType", group ? 1 : 0);
        json.addProperty("fromNickName", sender.nickname);
        json.addProperty("fromRealName", sender.nickname);
        json.addProperty("fromAvatar", sender.avatar);
        json.addProperty("roleName", sender.roleName);
        json.addProperty("roleNameEn", sender.roleNameEn);
        json.addProperty("headWearUrl", sender.headWearUrl);
        json.addProperty("groupMemberRole", group ? groups.get(key.substring(2)).roles.get(uid) : 0);
        if (!json.has("fp")) {
            json.addProperty("fp", UUID.randomUUID().toString().replace("-", ""));
        }
        return json;
    }

    /**
     * Sends uid's message (JSON of the app's message, targetId = a user or a group): kept,
     * acknowledged to uid and pushed to the others.
     */
    Msg deliver(String uid, JsonObject json) throws BackendServer.ApiError {
        String key = chatKey(uid, json.get("targetId").getAsString());
        if (key.startsWith("g:") && muted(groups.get(key.substring(2)), uid)) {
            throw new BackendServer.ApiError(41020, "muted");
        }
        stamp(json, uid, key, json.get("messageType").getAsInt());
        Msg msg = keep(key, json, uid, json.get("localSendTime").getAsLong());
        JsonObject ack = event("ack");
        ack.addProperty("fp", json.get("fp").getAsString());
        ack.addProperty("sMsgId", msg.sMsgId());
        ack.addProperty("time", msg.time);
        ack.addProperty("targetId", json.get("targetId").getAsString());
        push(uid, ack);
        for (String other : participants(key)) {
            if (!other.equals(uid)) {
                push(other, messageEvent(view(msg, other)));
            }
        }
        return msg;
    }

    boolean muted(Group group, String uid) {
        int role = group.roles.get(uid);
        long[] mute = group.mutes.get(uid);
        boolean mutedMe = mute != null && (mute[1] == -1 || mute[1] > System.currentTimeMillis());
        return role != 2 && mutedMe || role == 0 && group.muteAll;
    }

    /**
     * A system message (type 100) of the chat from actor's side, pushed to every participant and
     * kept in the history when store is set.
     */
    void system(String key, String actor, int displayType, String text, String extra, boolean needDisplay,
                JsonElement call, boolean store) {
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        content.addProperty("extra", extra);
        content.addProperty("needDisplay", needDisplay);
        content.add("extraGroupCall", call == null ? JsonNull.INSTANCE : call);
        JsonObject json = new JsonObject();
        json.addProperty("displayType", displayType);
        json.addProperty("content", content.toString());
        broadcast(key, actor, stamp(json, actor, key, 100), store, false);
    }

    /** Pushes a stamped message to the chat's participants (but the actor when skipActor). */
    void broadcast(String key, String actor, JsonObject json, boolean store, boolean skipActor) {
        Msg msg = new Msg(json, key, actor, json.get("localSendTime").getAsLong());
        if (store) {
            msg = keep(key, json, actor, msg.time);
        }
        for (String uid : participants(key)) {
            if (!skipActor || !uid.equals(actor)) {
                push(uid, messageEvent(view(msg, uid)));
            }
        }
    }

    // ---- push channel ----

    static JsonObject event(String type) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        return event;
    }

    private static JsonObject messageEvent(JsonObject msg) {
        JsonObject event = event("msg");
        event.add("msg", msg);
        return event;
    }

    private Mailbox mailbox(String uid) {
        return mailboxes.computeIfAbsent(uid, k -> new Mailbox());
    }

    void push(String uid, JsonObject event) {
        mailbox(uid).add(event);
    }

    private Object poll(BackendServer.Request request) throws BackendServer.ApiError {
        Mailbox box;
        long after = request.num("after", -1);
        synchronized (this) {
            String uid = user(request).uid;
            box = mailbox(uid);
            if (after < 0) {
                box.reset();
                mailboxes.forEach((other, otherBox) -> {
                    if (otherBox.online && !other.equals(uid)) {
                        box.add(onlineEvent(other, true));
                    }
                });
            }
            box.lastSeen = System.currentTimeMillis();
            if (!box.online) {
                box.online = true;
                announce(uid, true);
            }
        }
        try {
            JsonObject answer = box.take(after, request.num("wait", 0) * 1000L);
            box.lastSeen = System.currentTimeMillis();
            answer.addProperty("time", System.currentTimeMillis());
            return answer;
        } catch (InterruptedException e) {
            throw new BackendServer.ApiError(503, "interrupted");
        }
    }

    private static JsonObject onlineEvent(String uid, boolean online) {
        JsonObject event = event("online");
        event.addProperty("uid", uid);
        event.addProperty("online", online);
        event.addProperty("deviceType", "android");
        return event;
    }

    private void announce(String uid, boolean online) {
        mailboxes.forEach((other, box) -> {
            if (box.online && !other.equals(uid)) {
                box.add(onlineEvent(uid, online));
            }
        });
    }

    /** Users not heard from for 35 s go offline. */
    private synchronized void reap() {
        mailboxes.forEach((uid, box) -> {
            if (box.online && System.currentTimeMillis() - box.lastSeen > 35_000) {
                box.online = false;
                announce(uid, false);
            }
        });
    }

    // ---- messaging APIs ----

    private Object read(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = user(request).uid;
        for (JsonElement key : request.body.getAsJsonArray("keys")) {
            Msg named = bySMsgId.get(key.getAsString().split("_")[0]);
            if (named == null || !participants(named.chat).contains(uid)) {
                continue;
            }
            // The reader has read the chat up to and including the message named.
            for (Msg msg : messages(named.chat).subList(0, messages(named.chat).indexOf(named) + 1)) {
                if (msg.sender.equals(uid) || !msg.readers.add(uid)) {
                    continue;
                }
                JsonObject receipt = event("read");
                receipt.addProperty("fp", msg.json.get("fp").getAsString());
                receipt.addProperty("targetId", chatIdFor(msg.chat, msg.sender));
                receipt.addProperty("status", 4);
                receipt.addProperty("readCount", msg.readers.size());
                receipt.addProperty("totalCount", participants(msg.chat).size() - 1);
                push(msg.sender, receipt);
            }
        }
        return null;
    }

    private Object history(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = user(request).uid;
        List<Msg> all = visible(chatKey(uid, request.required("chatId")), uid);
        long before = request.longNum("beforeTime", 0);
        long since = request.longNum("sinceTime", 0);
        int from;
        int to = all.size();
        if (since > 0) {
            from = 0;
            while (from < all.size() && all.get(from).time < since) {
                from++;
            }
        } else {
            while (before > 0 && to > 0 && all.get(to - 1).time >= before) {
                to--;
            }
            from = Math.max(0, to - request.num("size", 20));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", views(all.subList(from, to), uid));
        answer.addProperty("more", from > 0);
        return answer;
    }

    private Object search(BackendServer.Request request) throws BackendServer.ApiError {
        String keyword = request.str("keyword") == null ? "" : request.str("keyword").toLowerCase();
        Set<String> senders = new HashSet<>();
        request.body.getAsJsonArray("senderUids").forEach(uid -> senders.add(uid.getAsString()));
        return list(request, msg -> (msg.type() == 0 || msg.type() == 10)
                && (senders.isEmpty() || senders.contains(msg.sender))
                && JsonParser.parseString(msg.json.get("content").getAsString()).getAsJsonObject()
                .get("mContent").getAsString().toLowerCase().contains(keyword));
    }

    private Object list(BackendServer.Request request, Predicate<Msg> filter) throws BackendServer.ApiError {
        String uid = user(request).uid;
        List<Msg> list = visible(chatKey(uid, request.required("chatId")), uid);
        list.removeIf(filter.negate());
        return views(list, uid);
    }

    private Object conversations(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = user(request).uid;
        Set<String> keys = new TreeSet<>();
        for (String key : chats.keySet()) {
            if (participants(key).contains(uid)) {
                keys.add(key);
            }
        }
        for (Group group : groups.values()) {
            if (group.roles.containsKey(uid)) {
                keys.add("g:" + group.id);
            }
        }
        JsonArray answer = new JsonArray();
        for (String key : keys) {
            List<Msg> list = visible(key, uid);
            String peer = chatIdFor(key, uid);
            boolean group = key.startsWith("g:");
            Msg last = list.isEmpty() ? null : list.get(list.size() - 1);
            JsonObject conversation = new JsonObject();
            conversation.addProperty("myId", uid);
            conversation.addProperty("peerUid", peer);
            conversation.addProperty("userName", group ? groups.get(peer).name : users.get(peer).nickname);
            conversation.addProperty("avatar", group ? groups.get(peer).avatar : users.get(peer).avatar);
            conversation.addProperty("dialogType", group ? 1 : GroupApplyService.NOTIFIER.equals(peer) ? 5 : 0);
            conversation.addProperty("dialogTime", last == null ? 0 : last.time);
            conversation.addProperty("unReadCount", list.stream().filter(msg -> !msg.sender.equals(uid) && !msg.readers.contains(uid)).count());
            conversation.addProperty("lastMsgId", last == null ? null : last.sMsgId());
            conversation.addProperty("lastMessage", last == null || last.type() != 0 && last.type() != 10 ? ""
                    : JsonParser.parseString(last.json.get("content").getAsString()).getAsJsonObject().get("mContent").getAsString());
            JsonObject item = new JsonObject();
            item.add("conversation", conversation);
            JsonObject lastMsg = last == null ? null : view(last, uid);
            if (lastMsg != null) {
                lastMsg.addProperty("isMeSend", last.sender.equals(uid));
            }
            item.add("lastMsg", lastMsg == null ? JsonNull.INSTANCE : lastMsg);
            answer.add(item);
        }
        return answer;
    }

    private boolean mayRemove(String uid, Msg msg) {
        if (msg.sender.equals(uid)) {
            return true;
        }
        if (!msg.chat.startsWith("g:")) {
            return false;
        }
        Map<String, Integer> roles = groups.get(msg.chat.substring(2)).roles;
        int role = roles.getOrDefault(uid, 0);
        return role == 2 || role == 1 && roles.getOrDefault(msg.sender, 0) == 0;
    }

    Msg message(String uid, String sMsgId) throws BackendServer.ApiError {
        Msg msg = sMsgId == null ? null : bySMsgId.get(sMsgId);
        if (msg == null || !participants(msg.chat).contains(uid)) {
            throw new BackendServer.ApiError(404, "no message " + sMsgId);
        }
        return msg;
    }

    /** Drops the chat's messages that match. */
    void removeMessages(String key, Predicate<Msg> filter) {
        for (Msg msg : new ArrayList<>(messages(key))) {
            if (filter.test(msg)) {
                forget(msg);
            }
        }
    }

    private void forget(Msg msg) {
        messages(msg.chat).remove(msg);
        bySMsgId.remove(msg.sMsgId());
    }

    private Object withdraw(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = user(request).uid;
        Msg msg = message(uid, request.required("sMsgId"));
        if (!mayRemove(uid, msg)) {
            throw new BackendServer.ApiError(403, "may not withdraw");
        }
        forget(msg);
        JsonObject content = new JsonObject();
        content.addProperty("sMsgId", msg.sMsgId());
        content.addProperty("show", true);
        JsonObject json = new JsonObject();
        json.addProperty("backMsgType", msg.sender.equals(uid) ? 1 : 2);
        json.addProperty("content", content.toString());
        broadcast(msg.chat, uid, stamp(json, uid, msg.chat, 8), true, true);
        return null;
    }

    private Object delete(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = user(request).uid;
        boolean bothSides = request.body.has("bothSides") && request.body.get("bothSides").getAsBoolean();
        for (JsonElement id : request.body.getAsJsonArray("sMsgIds")) {
            Msg msg = message(uid, id.getAsString());
            if (!bothSides) {
                msg.hiddenFor.add(uid);
                continue;
            }
            if (!mayRemove(uid, msg)) {
                throw new BackendServer.ApiError(403, "may not delete for everyone");
            }
            forget(msg);
            JsonObject json = stamp(new JsonObject(), uid, msg.chat, 9);
            json.addProperty("sMsgId", msg.sMsgId());
            broadcast(msg.chat, uid, json, false, true);
        }
        return null;
    }

    private Object setScheduleDelete(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = user(request).uid;
        String key = chatKey(uid, request.required("chatId"));
        if (key.startsWith("g:") && groups.get(key.substring(2)).roles.get(uid) == 0) {
            throw new BackendServer.ApiError(403, "admins only");
        }
        int days = request.num("days", 0);
        if (days == 0) {
            scheduleDeletes.remove(key);
        } else {
            scheduleDeletes.put(key, new long[]{now(), days});
        }
        String text = days == 0 ? users.get(uid).nickname + " turned off scheduled delete"
                : users.get(uid).nickname + " set messages to be deleted after " + days + " days";
        system(key, uid, 232, text, String.valueOf(days), true, null, true);
        system(key, uid, 2321, text, String.valueOf(days), false, null, false);
        return null;
    }
}
