// Stand-in backend: start-up endpoints (device registration, user check, client version and download).
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

class AppApi {
    static void register(Backend b) {
        b.route("POST", "/device", req -> {
            ObjectNode d = b.store.json.createObjectNode();
            d.put("registration_id", req.param("registration_id"));
            if (req.userId != null) d.put("user_id", req.userId);
            b.store.list("devices").add(d);
            return null;
        });
        b.route("POST", "/user/check", req -> null);
    }
}
