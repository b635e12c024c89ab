// Stand-in backend: start-up endpoints (device registration, user check, client version and download).
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.List;

class AppApi {
    static void register(Backend b) {
        b.route("POST", "/device", req -> {
            ObjectNode d = b.store.json.createObjectNode();
            d.put("registration_id", req.param("registration_id"));
            if (req.userId != null) d.put("user_id", req.userId);
            b.store.list("devices").add(d);
            return null;
        });
        // the session must belong to a known user
        b.route("POST", "/user/check", req -> {
            req.me();
            return null;
        });
        // The newest client of a type (seed "clients"; tests may change its code) and its package.
        b.route("GET", "/client", req -> {
            List<ObjectNode> l = b.store.where("clients", "type", req.param("type"));
            if (l.isEmpty()) throw new ApiError(10404, "没有该客户端");
            return Backend.item(l.get(l.size() - 1));
        });
        b.route("GET", "/client/download", req -> {
            List<ObjectNode> l = b.store.where("clients", "type", req.param("type"));
            if (l.isEmpty()) throw new ApiError(10404, "没有该客户端");
            byte[] apk = new byte[64 * 1024];
            byte[] head = ("PK blue " + l.get(l.size() - 1).path("version").asText()).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(head, 0, apk, 0, head.length);
            return apk;
        });
    }
}
