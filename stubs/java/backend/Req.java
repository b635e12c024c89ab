// Stand-in backend: one request, its parameters, files and session.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public static class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final Map<String, String> query = new LinkedHashMap<>();
    public ObjectNode body;
    public final Map<String, Part> files = new LinkedHashMap<>();
    public Integer userId;
    String setCookie;
    private final Backend backend;

    Req(Backend backend, String method) {
        this.backend = backend;
        this.method = method;
        this.body = backend.store.json.createObjectNode();
    }

    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        JsonNode n = body.get(name);
        if (n == null || n.isNull()) return null;
        return n.isValueNode() ? n.asText() : n.toString();
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    public long longParam(String name, long def) {
        String v = param(name);
        if (v == null || v.isEmpty()) return def;
        if (v.equals("true")) return 1;
        if (v.equals("false")) return 0;
        return (long) Double.parseDouble(v);
    }

    public ObjectNode me() {
        ObjectNode u = userId == null ? null : backend.store.find("users", "user_id", userId);
        if (u == null) throw new ApiError(10001, "请先登录");
        return u;
    }

    public void login(int userId) {
        this.userId = userId;
        setCookie = backend.session(userId);
    }

    public void logout() {
        backend.sessions.values().remove(userId);
        userId = null;
        setCookie = "token=; Domain=example; Path=/; Max-Age=0";
    }
}
