package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IM server's contacts, groups and chat settings (part of the backend stand-in,
 * on the data of {@link ImService}, under its lock):
 * <ul>
 * <li>{@code contact/list} answers {me, friends, groups}; {@code friend/detail {friendUserUid}};</li>
 * <li>{@code group/info {groupId}} answers {errno (0, or -4 not in the group), group, members}
 * (41002 for no such group); {@code group/members}; {@code group/admin/set {groupId, uids, add}}
 * (owner; system 213); {@code group/owner/transfer {groupId, uid}} (owner; the old owner becomes a
 * member; system 219); {@code group/member/mute {groupId, uids, role 1 mute / 0 unmute,
 * duration s, -1 for good}} (system 2212/2213); {@code group/mute/state};
 * {@code group/member/clear {groupId, uids}} (their messages go; members hear usersRemoved);
 * {@code group/member/remove {groupId, uids}} (system 203 before they go); {@code group/set {groupId,
 * groupName?, privateChat?, muteAll?}} (admins; system 210, 212/2121, 207/2071);
 * {@code group/dissolve {groupId}} (owner; system 205, then group/info answers errno -2);</li>
 * <li>notices (seeded under a group's "notices": creator, content, topStatus, and "count" for that
 * many numbered ones): {@code group/notice/list {groupId, pageNumber, pageSize}} answers {rows, total};
 * {@code /get}, {@code /save {groupId, noticeId?, content, topStatus}} (a new one is posted to the
 * group as a type-16 message; a change is system 208), {@code /delete} (system 208), {@code /check {noticeId}},
 * {@code /close} (read by the user); 41034 = no such notice;</li>
 * <li>links: {@code chat/link/list {chatId}} answers {list, canAdd (the notice entry: a group with
 * notices)}, {@code /save {chatId, tagId?, tagName, tagUrl, tagIcon}}, {@code /delete {chatId,
 * tagId}}; 41008 = no such link.</li>
 * </ul>
 */
public final class GroupService {
    /** A group notice and who has read (closed) it. */
    static final class Notice {
        String noticeId;
        String content;
        String creator;
        long createTime;
        int topStatus;
        final Set<String> readers = new HashSet<>();
    }

    private final ImService im;
    /** chat key -> links by tagId. */
    private final Map<String, Map<String, JsonObject>> links = new LinkedHashMap<>();
    private int lastId;

    public GroupService(BackendServer backend, JsonObject seed, ImService im) {
        this.im = im;
        for (JsonElement element : seed.getAsJsonArray("groups")) {
            JsonObject json = element.getAsJsonObject();
            for (JsonElement n : json.has("notices") ? json.getAsJsonArray("notices") : new JsonArray()) {
                JsonObject entry = n.getAsJsonObject();
                int count = entry.has("count") ? entry.get("count").getAsInt() : 0;
                for (int i = count == 0 ? 0 : 1; i <= count; i++) {
                    Notice notice = new Notice();
                    notice.noticeId = "n" + (++lastId);
                    notice.creator = entry.get("creator").getAsString();
                    notice.createTime = im.now();
                    notice.content = entry.get("content").getAsString() + (count == 0 ? "" : " " + i);
                    notice.topStatus = entry.has("topStatus") ? entry.get("topStatus").getAsInt() : 0;
                    im.groups.get(json.get("groupId").getAsString()).notices.add(notice);
                }
            }
        }
        im.route("contact/list", request -> {
            String uid = im.user(request).uid;
            JsonObject answer = new JsonObject();
            answer.add("me", contact(uid, uid));
            JsonArray friends = new JsonArray();
            for (String friend : im.friends.get(uid)) {
                friends.add(contact(uid, friend));
            }
            answer.add("friends", friends);
            JsonArray groups = new JsonArray();
            for (ImService.Group group : im.groups.values()) {
                if (group.roles.containsKey(uid)) {
                    groups.add(group(group, uid));
                }
            }
            answer.add("groups", groups);
            return answer;
        });
        im.route("friend/detail", request -> {
            String uid = im.user(request).uid;
            String friend = request.required("friendUserUid");
            if (!im.users.containsKey(friend)) {
                throw new BackendServer.ApiError(404, "no user " + friend);
            }
            return contact(uid, friend);
        });
        im.route("group/info", request -> {
            String uid = im.user(request).uid;
            ImService.Group group = im.groups.get(request.required("groupId"));
            if (group == null) {
                throw new BackendServer.ApiError(41002, "no such group");
            }
            JsonObject answer = new JsonObject();
            boolean member = group.roles.containsKey(uid);
            answer.addProperty("errno", group.dissolved ? -2 : member ? 0 : -4);
            answer.add("group", group(group, uid));
            answer.add("members", member ? members(group) : new JsonArray());
            return answer;
        });
        im.route("group/members", request -> members(group(request, 0)));
        im.route("group/admin/set", request -> {
            ImService.Group group = group(request, 2);
            boolean add = request.body.has("add") && request.body.get("add").getAsBoolean();
            for (String uid : uids(request)) {
                if (group.roles.containsKey(uid) && group.roles.get(uid) != 2) {
                    group.roles.put(uid, add ? 1 : 0);
                    im.system("g:" + group.id, request.uid, 213, im.users.get(uid).nickname
                            + (add ? " is now an admin" : " is no longer an admin"), uid, true, null, true);
                }
            }
            return null;
        });
        im.route("group/owner/transfer", request -> {
            ImService.Group group = group(request, 2);
            String uid = request.required("uid");
            if (!group.roles.containsKey(uid) || uid.equals(request.uid)) {
                throw new BackendServer.ApiError(403, "not allowed for " + uid);
            }
            group.roles.put(uid, 2);
            group.roles.put(request.uid, 0);
            im.system("g:" + group.id, request.uid, 219, im.users.get(uid).nickname + " is now the owner", uid, true, null, true);
            return null;
        });
        im.route("group/member/mute", request -> {
            ImService.Group group = group(request, 1);
            boolean mute = request.num("role", 1) == 1;
            long duration = request.longNum("duration", -1);
            for (String uid : operable(group, request)) {
                long now = System.currentTimeMillis();
                if (mute) {
                    group.mutes.put(uid, new long[]{now, duration < 0 ? -1 : now + duration * 1000});
                } else {
                    group.mutes.remove(uid);
                }
                im.system("g:" + group.id, request.uid, mute ? 2212 : 2213, im.users.get(uid).nickname
                        + (mute ? " was muted" : " was unmuted"), uid, true, null, true);
            }
            return null;
        });
        im.route("group/member/remove", request -> {
            ImService.Group group = group(request, 1);
            for (String uid : operable(group, request)) {
                im.system("g:" + group.id, request.uid, 203, im.users.get(uid).nickname + " was removed", uid, true, null, true);
                group.roles.remove(uid);
            }
            return null;
        });
        im.route("group/set", request -> {
            ImService.Group group = group(request, 1);
            String key = "g:" + group.id;
            String actor = im.users.get(request.uid).nickname;
            if (request.str("groupName") != null) {
                group.name = request.str("groupName");
                im.system(key, request.uid, 210, actor + " renamed the group to " + group.name, group.name, true, null, true);
            }
            if (request.body.has("privateChat")) {
                group.privateChat = request.body.get("privateChat").getAsBoolean();
                im.system(key, request.uid, group.privateChat ? 212 : 2121, actor + " turned private chat "
                        + (group.privateChat ? "on" : "off"), "", true, null, true);
            }
            if (request.body.has("muteAll")) {
                group.muteAll = request.body.get("muteAll").getAsBoolean();
                im.system(key, request.uid, group.muteAll ? 207 : 2071, actor + (group.muteAll ? " muted" : " unmuted")
                        + " the members", "", true, null, true);
            }
            return null;
        });
        im.route("group/dissolve", request -> {
            ImService.Group group = group(request, 2);
            group.dissolved = true;
            im.system("g:" + group.id, request.uid, 205, "The group was dissolved", "", true, null, true);
            return null;
        });
        im.route("group/mute/state", request -> {
            ImService.Group group = group(request, 0);
            long[] mute = group.mutes.get(request.uid);
            boolean mutedMe = mute != null && (mute[1] == -1 || mute[1] > System.currentTimeMillis());
            JsonObject answer = new JsonObject();
            answer.addProperty("forbidAll", group.muteAll);
            answer.addProperty("forbidMe", mutedMe);
            answer.addProperty("startTime", mutedMe ? mute[0] : 0);
            answer.addProperty("endTime", mutedMe ? mute[1] : 0);
            return answer;
        });
        im.route("group/member/clear", request -> {
            ImService.Group group = group(request, 1);
            List<String> uids = operable(group, request);
            im.removeMessages("g:" + group.id, msg -> uids.contains(msg.sender));
            JsonObject event = ImService.event("usersRemoved");
            event.addProperty("chatId", group.id);
            event.add("uids", BackendServer.GSON.toJsonTree(uids));
            for (String member : group.roles.keySet()) {
                im.push(member, event.deepCopy());
            }
            return null;
        });
        im.route("group/notice/list", request -> {
            ImService.Group group = group(request, 0);
            List<Notice> notices = new ArrayList<>(group.notices);
            notices.sort(Comparator.comparingInt((Notice n) -> -n.topStatus).thenComparingLong(n -> -n.createTime));
            int size = request.num("pageSize", 25);
            int from = Math.min(notices.size(), (request.num("pageNumber", 1) - 1) * size);
            JsonArray rows = new JsonArray();
            notices.subList(from, Math.min(notices.size(), from + size)).forEach(n -> rows.add(notice(n, request.uid)));
            JsonObject answer = new JsonObject();
            answer.add("rows", rows);
            answer.addProperty("total", notices.size());
            return answer;
        });
        im.route("group/notice/get", request -> notice(notice(group(request, 0), request), request.uid));
        im.route("group/notice/save", request -> {
            ImService.Group group = group(request, 1);
            String content = request.required("content");
            Notice notice = request.str("noticeId") == null || request.str("noticeId").isEmpty() ? null : notice(group, request);
            boolean created = notice == null;
            if (created) {
                notice = new Notice();
                notice.noticeId = "n" + (++lastId);
                notice.creator = request.uid;
                notice.createTime = im.now();
                group.notices.add(notice);
            }
            notice.content = content;
            notice.topStatus = request.num("topStatus", 0);
            notice.readers.clear();
            if (!created) {
                im.system("g:" + group.id, request.uid, 208, im.users.get(request.uid).nickname + " changed a notice",
                        notice.noticeId, true, null, true);
            } else {
                JsonObject json = new JsonObject();
                json.addProperty("noticeID", notice.noticeId);
                json.addProperty("content", notice.content);
                String key = "g:" + group.id;
                im.broadcast(key, request.uid, im.stamp(json, request.uid, key, 16), true, false);
            }
            return notice(notice, request.uid);
        });
        im.route("group/notice/delete", request -> {
            ImService.Group group = group(request, 1);
            group.notices.remove(notice(group, request));
            im.system("g:" + group.id, request.uid, 208, im.users.get(request.uid).nickname + " deleted a notice",
                    request.required("noticeId"), true, null, true);
            return null;
        });
        im.route("group/notice/check", request -> {
            im.user(request);
            for (ImService.Group group : im.groups.values()) {
                for (Notice notice : group.notices) {
                    if (notice.noticeId.equals(request.required("noticeId"))) {
                        return true;
                    }
                }
            }
            return false;
        });
        im.route("group/notice/close", request -> notice(group(request, 0), request).readers.add(request.uid));
        im.route("chat/link/list", request -> {
            String key = im.chatKey(im.user(request).uid, request.required("chatId"));
            JsonObject answer = new JsonObject();
            answer.add("list", BackendServer.GSON.toJsonTree(links.getOrDefault(key, Map.of()).values()));
            answer.addProperty("canAdd", key.startsWith("g:") && !im.groups.get(key.substring(2)).notices.isEmpty());
            return answer;
        });
        im.route("chat/link/save", request -> {
            String key = linkChat(request);
            Map<String, JsonObject> chatLinks = links.computeIfAbsent(key, k -> new LinkedHashMap<>());
            String tagId = request.str("tagId");
            if (tagId != null && !tagId.isEmpty() && !chatLinks.containsKey(tagId)) {
                throw new BackendServer.ApiError(41008, "the links have changed");
            }
            JsonObject link = new JsonObject();
            link.addProperty("tagId", tagId == null || tagId.isEmpty() ? "t" + (++lastId) : tagId);
            link.addProperty("tagName", request.required("tagName"));
            link.addProperty("tagUrl", request.required("tagUrl"));
            link.addProperty("tagIcon", request.str("tagIcon"));
            chatLinks.put(link.get("tagId").getAsString(), link);
            return link;
        });
        im.route("chat/link/delete", request -> {
            JsonObject link = links.getOrDefault(linkChat(request), new LinkedHashMap<>()).remove(request.required("tagId"));
            if (link == null) {
                throw new BackendServer.ApiError(41008, "the links have changed");
            }
            return link;
        });
    }

    /** The chat whose links the caller may change (in a group: admins and the owner). */
    private String linkChat(BackendServer.Request request) throws BackendServer.ApiError {
        String key = im.chatKey(im.user(request).uid, request.required("chatId"));
        if (key.startsWith("g:") && im.groups.get(key.substring(2)).roles.get(request.uid) == 0) {
            throw new BackendServer.ApiError(403, "admins only");
        }
        return key;
    }

    /** The request's group, where the caller has at least minRole. */
    private ImService.Group group(BackendServer.Request request, int minRole) throws BackendServer.ApiError {
        String uid = im.user(request).uid;
        ImService.Group group = im.groups.get(request.required("groupId"));
        if (group == null) {
            throw new BackendServer.ApiError(41002, "no such group");
        }
        Integer role = group.roles.get(uid);
        if (role == null) {
            throw new BackendServer.ApiError(41003, "not in the group");
        }
        if (role < minRole) {
            throw new BackendServer.ApiError(403, "not allowed");
        }
        return group;
    }

    private static List<String> uids(BackendServer.Request request) {
        List<String> uids = new ArrayList<>();
        request.body.getAsJsonArray("uids").forEach(uid -> uids.add(uid.getAsString()));
        return uids;
    }

    /** The request's members whose role is below the caller's. */
    private static List<String> operable(ImService.Group group, BackendServer.Request request) throws BackendServer.ApiError {
        List<String> uids = uids(request);
        for (String uid : uids) {
            if (!group.roles.containsKey(uid) || group.roles.get(uid) >= group.roles.get(request.uid)) {
                throw new BackendServer.ApiError(403, "not allowed for " + uid);
            }
        }
        return uids;
    }

    private static Notice notice(ImService.Group group, BackendServer.Request request) throws BackendServer.ApiError {
        for (Notice notice : group.notices) {
            if (notice.noticeId.equals(request.required("noticeId"))) {
                return notice;
            }
        }
        throw new BackendServer.ApiError(41034, "the notice was deleted");
    }

    private JsonObject notice(Notice notice, String viewer) {
        ImService.User creator = im.users.get(notice.creator);
        JsonObject json = new JsonObject();
        json.addProperty("noticeId", notice.noticeId);
        json.addProperty("content", notice.content);
        json.addProperty("createTime", notice.createTime);
        json.addProperty("noticeCreateNickName", creator.nickname);
        json.addProperty("userHeader", creator.avatar);
        json.addProperty("topStatus", notice.topStatus);
        json.addProperty("readStatus", notice.readers.contains(viewer) ? 1 : 0);
        return json;
    }

    /** What viewer knows of a user. */
    private JsonObject contact(String viewer, String uid) throws BackendServer.ApiError {
        ImService.User user = im.users.get(uid);
        JsonObject json = new JsonObject();
        json.addProperty("userUid", uid);
        json.addProperty("nickname", user.nickname);
        json.addProperty("userName", user.phone);
        json.addProperty("avatar", user.avatar);
        json.addProperty("headWearUrl", user.headWearUrl);
        json.addProperty("roleName", user.roleName);
        json.addProperty("roleNameEn", user.roleNameEn);
        json.addProperty("disableStatus", user.disableStatus);
        json.addProperty("canMsgTime", viewer.equals(uid) ? 0 : im.clearTime(viewer, im.chatKey(viewer, uid)));
        return json;
    }

    /** The group as viewer sees it, with the newest notice viewer has not closed. */
    private JsonObject group(ImService.Group group, String viewer) {
        Notice latest = null;
        for (Notice notice : group.notices) {
            if (!notice.readers.contains(viewer) && (latest == null || notice.createTime > latest.createTime)) {
                latest = notice;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("groupId", group.id);
        json.addProperty("groupName", group.name);
        json.addProperty("groupAvatar", group.avatar);
        json.addProperty("memberCount", group.roles.size());
        json.addProperty("userGroupRole", group.roles.getOrDefault(viewer, 0));
        json.addProperty("canMsgTime", im.clearTime(viewer, "g:" + group.id));
        json.addProperty("groupInformStatus", true);
        json.addProperty("netCall", true);
        json.addProperty("privateChat", group.privateChat);
        json.addProperty("messageInform", true);
        json.add("groupNotice", latest == null ? JsonNull.INSTANCE : notice(latest, viewer));
        return json;
    }

    private JsonArray members(ImService.Group group) {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, Integer> member : group.roles.entrySet()) {
            ImService.User user = im.users.get(member.getKey());
            JsonObject json = new JsonObject();
            json.addProperty("userUid", user.uid);
            json.addProperty("userNickname", user.nickname);
            json.addProperty("userAvatar", user.avatar);
            json.addProperty("nicknameInGroup", user.nickname);
            json.addProperty("realSendName", user.nickname);
            json.addProperty("role", member.getValue());
            json.addProperty("roleId", user.roleId);
            json.addProperty("roleName", user.roleName);
            json.addProperty("roleNameEn", user.roleNameEn);
            json.addProperty("headWearUrl", user.headWearUrl);
            array.add(json);
        }
        return array;
    }
}
