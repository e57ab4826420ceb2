package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The backend stand-in's group join requests (on {@link ImService}'s data, under its lock). Seed:
 * "groupApplies", each {groupId, userUid, beStatus?} (0 waiting, 1 agreed, 2 refused) or {groupId,
 * count}: that many made-up applicants. A group's managers get a message about its waiting
 * requests from the notifier, whose conversation has dialogType 5.
 * <ul>
 * <li>{@code group/apply/listByUser {beStatus, groupId?, pageNumber, pageSize}}: the requests to
 * the groups the caller manages (with beStatus only the handled ones); answers {records, total};</li>
 * <li>{@code group/apply/verify {verfiyStatus, memreqParams [{groupId, memreqUuid}]}}: agrees (the
 * applicant joins: system 203) or refuses each waiting request the caller manages; answers one
 * {"beStatus": "status now", "memreqUuid": done} each.</li>
 * </ul>
 */
final class GroupApplyService {
    static final String NOTIFIER = "groupApply";

    /** A request, as the list sends it. */
    private static final class Apply {
        String memreqUuid;
        String groupId;
        String groupName;
        String beInviteUserId;
        String beInviteNickname;
        String beInviteAvatar;
        int beStatus;
    }

    private final ImService im;
    private final List<Apply> applies = new ArrayList<>();

    GroupApplyService(ImService im, JsonObject seed) {
        this.im = im;
        user(NOTIFIER, "Join requests");
        for (JsonElement element : seed.has("groupApplies") ? seed.getAsJsonArray("groupApplies") : new JsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            for (int n = 1; n <= (entry.has("count") ? entry.get("count").getAsInt() : 1); n++) {
                Apply apply = new Apply();
                apply.memreqUuid = "r" + (applies.size() + 1);
                apply.groupId = entry.get("groupId").getAsString();
                apply.groupName = im.groups.get(apply.groupId).name;
                ImService.User user = entry.has("userUid") ? im.users.get(entry.get("userUid").getAsString())
                        : user(apply.groupId + "-a" + n, "Applicant " + n);
                apply.beInviteUserId = user.uid;
                apply.beInviteNickname = user.nickname;
                apply.beInviteAvatar = user.avatar;
                apply.beStatus = entry.has("beStatus") ? entry.get("beStatus").getAsInt() : 0;
                applies.add(apply);
            }
        }
        try {
            for (ImService.Group group : im.groups.values()) {
                long waiting = applies.stream().filter(a -> a.groupId.equals(group.id) && a.beStatus == 0).count();
                for (String manager : group.roles.keySet()) {
                    if (waiting > 0 && manages(manager, group.id)) {
                        JsonObject content = new JsonObject();
                        content.addProperty("mContent", waiting + " requests to join " + group.name);
                        JsonObject json = new JsonObject();
                        json.addProperty("content", content.toString());
                        String key = im.chatKey(manager, NOTIFIER);
                        im.stamp(json, NOTIFIER, key, 0).addProperty("chatType", 5);
                        im.broadcast(key, NOTIFIER, json, true, true);
                    }
                }
            }
        } catch (BackendServer.ApiError e) {
            throw new IllegalStateException(e);
        }
        im.route("group/apply/listByUser", this::list);
        im.route("group/apply/verify", this::verify);
    }

    private ImService.User user(String uid, String nickname) {
        ImService.User user = new ImService.User();
        user.uid = uid;
        user.nickname = nickname;
        user.avatar = "";
        im.users.put(uid, user);
        im.friends.put(uid, new TreeSet<>());
        return user;
    }

    private boolean manages(String uid, String groupId) {
        return im.groups.get(groupId).roles.getOrDefault(uid, 0) >= 1;
    }

    private Object list(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = im.user(request).uid;
        boolean handled = request.body.has("beStatus") && request.body.get("beStatus").getAsBoolean();
        String groupId = request.str("groupId");
        List<Apply> found = new ArrayList<>();
        for (Apply apply : applies) {
            if (manages(uid, apply.groupId) && (!handled || apply.beStatus != 0)
                    && (groupId == null || groupId.isEmpty() || groupId.equals(apply.groupId))) {
                found.add(apply);
            }
        }
        int size = request.num("pageSize", 15);
        int from = Math.min(found.size(), (request.num("pageNumber", 1) - 1) * size);
        JsonObject answer = new JsonObject();
        answer.add("records", BackendServer.GSON.toJsonTree(found.subList(from, Math.min(found.size(), from + size))));
        answer.addProperty("total", found.size());
        return answer;
    }

    private Object verify(BackendServer.Request request) throws BackendServer.ApiError {
        String uid = im.user(request).uid;
        boolean agree = request.body.has("verfiyStatus") && request.body.get("verfiyStatus").getAsBoolean();
        JsonArray answer = new JsonArray();
        for (JsonElement param : request.body.getAsJsonArray("memreqParams")) {
            String uuid = param.getAsJsonObject().get("memreqUuid").getAsString();
            Apply apply = applies.stream().filter(a -> a.memreqUuid.equals(uuid)).findFirst().orElse(null);
            boolean done = apply != null && apply.beStatus == 0 && manages(uid, apply.groupId);
            if (done) {
                apply.beStatus = agree ? 1 : 2;
                if (agree && im.groups.get(apply.groupId).roles.putIfAbsent(apply.beInviteUserId, 0) == null) {
                    im.system("g:" + apply.groupId, uid, 203, apply.beInviteNickname + " joined the group",
                            apply.beInviteUserId, true, null, true);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("beStatus", String.valueOf(apply == null ? 0 : apply.beStatus));
            result.addProperty(uuid, done);
            answer.add(result);
        }
        return answer;
    }
}
