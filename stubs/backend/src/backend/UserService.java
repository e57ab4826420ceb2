package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the user's own data on the server (part of the backend stand-in, on the data of
 * {@link ImService}, under its lock): {@code user/authority {authorityType}} (seed users'
 * "authorities"); {@code friend/apply {friendUserUid}} (false for a friend or a waiting request);
 * {@code collect/add {smsgId}} (false when collected already) and {@code collect/list} (newest
 * first); {@code stickers/packages {stickersId?}} (the seed's "stickerPackages", or the one with
 * that id or sticker key), {@code stickers/collect/add {stickersKey, ...}} and {@code
 * stickers/collect/list} (each user's starts as the seed's "collectedStickers"); {@code
 * translate/config/upload {dialogId, ...}} keeps a chat's translation settings, answering their id.
 */
public final class UserService {
    private final Map<String, Set<String>> applies = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> stickers = new HashMap<>();
    private final Map<String, JsonObject> translateConfigs = new HashMap<>();

    public UserService(BackendServer backend, JsonObject seed, ImService im) {
        Map<String, JsonObject> seedUsers = new HashMap<>();
        seed.getAsJsonArray("users").forEach(user -> seedUsers.put(user.getAsJsonObject().get("uid").getAsString(), user.getAsJsonObject()));
        im.route("user/authority", request -> {
            JsonArray held = seedUsers.get(im.user(request).uid).getAsJsonArray("authorities");
            return held != null && held.contains(request.body.get("authorityType"));
        });
        im.route("friend/apply", request -> {
            String uid = im.user(request).uid;
            String friend = request.required("friendUserUid");
            return im.users.containsKey(friend) && !friend.equals(uid) && !im.friends.get(uid).contains(friend)
                    && applies.computeIfAbsent(friend, k -> new HashSet<>()).add(uid);
        });
        im.route("collect/add", request -> {
            String uid = im.user(request).uid;
            ImService.Msg msg = im.message(uid, request.required("smsgId"));
            return collections.computeIfAbsent(uid, k -> new LinkedHashMap<>()).putIfAbsent(msg.sMsgId(), im.view(msg, uid)) == null;
        });
        im.route("collect/list", request -> {
            List<JsonObject> list = new ArrayList<>(collections.getOrDefault(im.user(request).uid, Map.of()).values());
            Collections.reverse(list);
            return list;
        });
        im.route("stickers/packages", request -> {
            im.user(request);
            String id = request.str("stickersId");
            JsonArray answer = new JsonArray();
            for (JsonElement pack : seed.getAsJsonArray("stickerPackages")) {
                boolean match = id == null || pack.getAsJsonObject().get("id").getAsString().equals(id);
                for (JsonElement sticker : pack.getAsJsonObject().getAsJsonArray("stickers")) {
                    match |= sticker.getAsJsonObject().get("stickersKey").getAsString().equals(id);
                }
                if (match) {
                    answer.add(pack);
                }
            }
            return answer;
        });
        Function<String, Map<String, JsonObject>> collected = uid -> stickers.computeIfAbsent(uid, k -> {
            Map<String, JsonObject> seeded = new LinkedHashMap<>();
            seed.getAsJsonArray("collectedStickers").forEach(s -> seeded.put(s.getAsJsonObject().get("stickersKey").getAsString(), s.getAsJsonObject()));
            return seeded;
        });
        im.route("stickers/collect/add", request -> {
            collected.apply(im.user(request).uid).put(request.required("stickersKey"), request.body);
            return request.required("stickersKey");
        });
        im.route("stickers/collect/list", request -> new ArrayList<>(collected.apply(im.user(request).uid).values()));
        im.route("translate/config/upload", request -> {
            String key = im.user(request).uid + "|" + request.required("dialogId");
            JsonObject kept = translateConfigs.get(key);
            request.body.addProperty("id", kept != null ? kept.get("id").getAsString() : "tc" + (translateConfigs.size() + 1));
            translateConfigs.put(key, request.body);
            return request.body.get("id").getAsString();
        });
    }
}
