// Stand-in backend: notices, dynamics, conversations and letters; letters to anyone but the service account cost coins.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MessagesApi {
    /** The service account the secretary row talks to. */
    static final int SERVICE = 2;
    static final int SIZE = 10;

    static void register(Backend b) {
        Store s = b.store;
        b.route("GET", "/notification", req -> Backend.page(sorted(s.list("notifications"), "create_date"), req.intParam("page", 1), SIZE));
        b.route("GET", "/user/dynamic/count", req -> {
            int me = req.me().path("user_id").asInt();
            List<ObjectNode> out = new ArrayList<>();
            out.add(count(s, me, 1, s.where("dynamics", "to_user_id", me), "create_date"));
            List<ObjectNode> letters = new ArrayList<>(), service = new ArrayList<>();
            for (ObjectNode m : mine(s, me)) (other(m, me) == SERVICE ? service : letters).add(m);
            out.add(count(s, me, 2, letters, "send_date"));
            ObjectNode sec = count(s, me, 3, service, "send_date");
            sec.set("msg_target", ForumApi.user(b, SERVICE));
            out.add(sec);
            return Backend.page(out, 1, SIZE);
        });
        // The user's dynamics, newest first; reading the first page marks them all read.
        b.route("GET", "/user/dynamic", req -> {
            int me = req.me().path("user_id").asInt(), page = req.intParam("page", 1);
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode d : sorted(s.where("dynamics", "to_user_id", me), "create_date")) {
                ObjectNode c = d.deepCopy();
                c.set("from_user", ForumApi.user(b, d.path("from_user_id").asInt()));
                c.set("to_user", ForumApi.user(b, me));
                out.add(c);
                if (page == 1) d.put("read_status", 1);
            }
            return Backend.page(out, page, SIZE);
        });
        b.route("GET", "/user/dialogue", req -> {
            int me = req.me().path("user_id").asInt();
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode d : s.where("dialogues", "owner_id", me)) {
                int t = d.path("target_id").asInt();
                if (t == SERVICE) continue;
                ObjectNode c = d.deepCopy();
                c.set("target", ForumApi.user(b, t));
                int unread = 0;
                ObjectNode last = null;
                for (ObjectNode m : mine(s, me)) {
                    if (other(m, me) != t) continue;
                    last = m;
                    if (m.path("to_user_id").asInt() == me && m.path("read_status").asInt() == 0) unread++;
                }
                c.put("unread_count", unread);
                if (last != null) c.put("last_message", last.path("message_content").path("text").asText())
                        .put("last_message_id", last.path("message_id").asLong()).put("last_message_time", last.path("send_date").asText());
                out.add(c);
            }
            return Backend.page(sorted(out, "last_message_time"), req.intParam("page", 1), SIZE);
        });
        b.route("DELETE", "/user/dialogue", req -> {
            ObjectNode d = s.find("dialogues", "dialogue_id", req.longParam("dialogue_id", 0));
            if (d == null || d.path("owner_id").asInt() != req.me().path("user_id").asInt()) throw new ApiError(11004, "会话不存在");
            s.remove("dialogues", "dialogue_id", d.path("dialogue_id").asLong());
            return null;
        });
        // Unread letters from the target (read_status=0), oldest first; handing them out marks them read.
        b.route("GET", "/user/message", req -> {
            int me = req.me().path("user_id").asInt(), t = req.intParam("target_id", 0), read = req.intParam("read_status", -1);
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode m : mine(s, me)) {
                if (other(m, me) != t || read >= 0 && (m.path("to_user_id").asInt() != me || m.path("read_status").asInt() != read)) continue;
                out.add(letter(b, m));
                if (m.path("to_user_id").asInt() == me) m.put("read_status", 1);
            }
            return Backend.page(out, req.intParam("page", 1), req.intParam("per_page", SIZE));
        });
        b.route("POST", "/user/message", req -> {
            ObjectNode me = req.me();
            int from = me.path("user_id").asInt(), to = req.intParam("to_user_id", 0);
            String text = req.param("message_content");
            if (s.find("users", "user_id", to) == null) throw new ApiError(11002, "用户不存在");
            if (text == null || text.trim().isEmpty()) throw new ApiError(11005, "内容不能为空");
            ObjectNode balance = s.json.createObjectNode();
            if (to != SERVICE) {
                JsonNode rule = s.where("coin_daily_rules", "action", "letter").get(0);
                int cost = -rule.path("quantity").asInt(), rank = rule.path("rank_limit").asInt(), coin = me.path("coin").asInt();
                if (me.path("rank").asInt() < rank) throw new ApiError(11003, "等级达到LV" + rank + "才能发私信哦");
                if (coin < cost) throw new ApiError(11001, "狼币不足");
                me.put("coin", coin - cost);
                MeApi.log(s, from, rule.path("action_title").asText(), -cost);
                balance.put("coin", coin - cost);
                if (coin - cost < 10) balance.put("warning", "狼币只剩" + (coin - cost) + "个了，快去赚狼币吧");
            }
            ObjectNode m = s.insert("messages", "message_id", s.json.createObjectNode()
                    .put("from_user_id", from).put("to_user_id", to).put("send_date", ForumApi.now()).put("read_status", 0));
            m.putObject("message_content").put("type", req.intParam("type", 0)).put("text", text)
                    .put("redirect", req.intParam("jump_type", 0)).put("id", req.longParam("jump_id", 0));
            dialogue(s, from, to);
            dialogue(s, to, from);
            ObjectNode extra = Backend.item(letter(b, m));
            extra.set("balance", balance);
            return extra;
        });
    }

    /** Newest first by the date field. */
    static List<ObjectNode> sorted(Iterable<? extends JsonNode> list, String date) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : list) out.add((ObjectNode) n);
        out.sort(Comparator.comparing((ObjectNode n) -> n.path(date).asText()).reversed());
        return out;
    }

    /** Letters the user sent or received, in the order sent. */
    private static List<ObjectNode> mine(Store s, int me) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode m : s.list("messages")) {
            if (m.path("from_user_id").asInt() == me || m.path("to_user_id").asInt() == me) out.add((ObjectNode) m);
        }
        return out;
    }

    private static int other(JsonNode m, int me) {
        return m.path("from_user_id").asInt() == me ? m.path("to_user_id").asInt() : m.path("from_user_id").asInt();
    }

    private static ObjectNode count(Store s, int me, int type, List<ObjectNode> items, String date) {
        ObjectNode c = s.json.createObjectNode().put("msg_type", type);
        int unread = 0;
        for (ObjectNode n : items) {
            if (n.path("to_user_id").asInt() == me && n.path("read_status").asInt() == 0) unread++;
        }
        c.put("msg_unread_count", unread);
        if (!items.isEmpty()) c.put("msg_last_date", sorted(items, date).get(0).path(date).asText());
        return c;
    }

    private static ObjectNode letter(Backend b, ObjectNode m) {
        ObjectNode c = m.deepCopy();
        c.set("from_user", ForumApi.user(b, m.path("from_user_id").asInt()));
        c.set("to_user", ForumApi.user(b, m.path("to_user_id").asInt()));
        return c;
    }

    /** The owner's conversation with the target, made again if it was deleted. */
    private static void dialogue(Store s, int owner, int target) {
        for (ObjectNode d : s.where("dialogues", "owner_id", owner)) if (d.path("target_id").asInt() == target) return;
        s.insert("dialogues", "dialogue_id", s.json.createObjectNode().put("owner_id", owner).put("target_id", target)
                .put("create_date", ForumApi.now()).put("status", 0));
    }
}
