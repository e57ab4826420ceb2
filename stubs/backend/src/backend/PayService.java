package backend;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the payments service (part of the backend stand-in). No money moves: a red packet
 * is a count of shares with a status. {@code pay/hasPassword} answers whether the caller has a pay
 * password (seed "payPassword"); {@code redPacket/send {chatId, count, greeting}} (caller needs a
 * pay password) posts a type-14 message carrying {redId} to the chat; {@code redPacket/open
 * {redPacketId}} takes one share; {@code redPacket/status {redPacketId}} answers {redId, status
 * (0 shares left, 1 all taken), remaining, opened (by the caller)}.
 */
public final class PayService {
    /** A red packet and who took a share. */
    private static final class RedPacket {
        String redId;
        int remaining;
        final Set<String> takers = new HashSet<>();
    }

    private final Map<String, RedPacket> packets = new LinkedHashMap<>();
    private int lastId;

    public PayService(BackendServer backend, JsonObject seed, ImService im) {
        im.route("pay/hasPassword", request -> im.user(request).payPassword);
        im.route("redPacket/send", request -> {
            if (!im.user(request).payPassword) {
                throw new BackendServer.ApiError(403, "no pay password");
            }
            RedPacket packet = new RedPacket();
            packet.redId = "r" + (++lastId);
            packet.remaining = Math.max(1, request.num("count", 1));
            JsonObject content = new JsonObject();
            content.addProperty("redId", packet.redId);
            content.addProperty("greeting", request.str("greeting"));
            JsonObject message = new JsonObject();
            message.addProperty("targetId", request.required("chatId"));
            message.addProperty("messageType", 14);
            message.addProperty("content", content.toString());
            im.deliver(request.uid, message);
            packets.put(packet.redId, packet);
            return status(packet, request.uid);
        });
        im.route("redPacket/open", request -> {
            RedPacket packet = packet(request);
            if (packet.remaining > 0 && packet.takers.add(im.user(request).uid)) {
                packet.remaining--;
            }
            return status(packet, request.uid);
        });
        im.route("redPacket/status", request -> status(packet(request), im.user(request).uid));
    }

    private RedPacket packet(BackendServer.Request request) throws BackendServer.ApiError {
        RedPacket packet = packets.get(request.required("redPacketId"));
        if (packet == null) {
            throw new BackendServer.ApiError(404, "no red packet");
        }
        return packet;
    }

    private static JsonObject status(RedPacket packet, String uid) {
        JsonObject status = new JsonObject();
        status.addProperty("redId", packet.redId);
        status.addProperty("status", packet.remaining > 0 ? 0 : 1);
        status.addProperty("remaining", packet.remaining);
        status.addProperty("opened", packet.takers.contains(uid));
        return status;
    }
}
