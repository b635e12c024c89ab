// Stand-in backend: one post with its comments, replies, likes, collects, reports; people (profile, followers, likers) and my posts.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PostApi {
    static final int SIZE = 5, USERS = 10;

    static void register(Backend b) {
        b.route("GET", "/post", req -> {
            ObjectNode p = post(b, req.longParam("post_id", 0));
            ObjectNode o = ForumApi.post(b, p, req.userId);
            ArrayNode likers = o.putArray("liked_users");
            for (ObjectNode u : likers(b, p)) likers.add(u);
            o.put("is_like_post", mine(b, "post_likes", "post_id", p, req) != null ? 1 : 0);
            o.put("is_collect_post", mine(b, "collects", "post_id", p, req) != null ? 1 : 0);
            return Backend.item(o);
        });
        b.route("GET", "/post/comments", req -> {
            ObjectNode p = post(b, req.longParam("post_id", 0));
            boolean owner = req.intParam("read_owner", 0) == 1;
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode c : b.store.where("comments", "post_id", p.path("post_id").asLong()))
                if (!owner || c.path("user_id").asLong() == p.path("user_id").asLong()) l.add(comment(b, c, req, true));
            Comparator<ObjectNode> byFloor = Comparator.comparingInt(c -> c.path("floor").asInt());
            l.sort("asc".equals(req.param("order")) ? byFloor : byFloor.reversed());
            return Backend.page(l, req.intParam("page", 1), SIZE);
        });
        // the most liked comments, with three likes at least
        b.route("GET", "/post/wonderfulcomments", req -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode c : b.store.where("comments", "post_id", post(b, req.longParam("post_id", 0)).path("post_id").asLong())) {
                ObjectNode o = comment(b, c, req, false);
                if (o.path("like_count").asInt() >= 3) l.add(o);
            }
            l.sort(Comparator.comparingInt((ObjectNode c) -> -c.path("like_count").asInt()));
            return Backend.page(l, 1, 3);
        });
        b.route("POST", "/post/comments", req -> {
            ObjectNode me = req.me(), p = post(b, req.longParam("post_id", 0));
            String content = text(req);
            int floor = 0;
            for (ObjectNode c : b.store.where("comments", "post_id", p.path("post_id").asLong())) floor = Math.max(floor, c.path("floor").asInt());
            ObjectNode c = b.store.insert("comments", "post_comment_id", b.store.json.createObjectNode().put("post_id", p.path("post_id").asLong())
                    .put("user_id", me.path("user_id").asLong()).put("floor", floor + 1).put("content", content).put("create_date", ForumApi.now()));
            p.put("comment_count", p.path("comment_count").asInt() + 1);
            return Backend.item(comment(b, c, req, true));
        });
        b.route("DELETE", "/post/comments", req -> {
            ObjectNode c = own(b, req, "comments", "post_comment_id", "评论");
            b.store.remove("comments", "post_comment_id", c.path("post_comment_id").asLong());
            for (ObjectNode r : b.store.where("replies", "post_comment_id", c.path("post_comment_id").asLong())) ForumApi.remove(b, "replies", r);
            ObjectNode p = b.store.find("posts", "post_id", c.path("post_id").asLong());
            if (p != null) p.put("comment_count", Math.max(0, p.path("comment_count").asInt() - 1));
            return null;
        });
        b.route("POST", "/user/like/comment", req -> {
            ObjectNode c = find(b, "comments", "post_comment_id", req, "评论");
            if (mine(b, "comment_likes", "post_comment_id", c, req) != null) throw new ApiError(1, "你已经赞过了");
            b.store.list("comment_likes").add(b.store.json.createObjectNode().put("user_id", req.me().path("user_id").asLong())
                    .put("post_comment_id", c.path("post_comment_id").asLong()));
            return null;
        });
        b.route("DELETE", "/user/like/comment", req -> {
            ObjectNode c = find(b, "comments", "post_comment_id", req, "评论"), like = mine(b, "comment_likes", "post_comment_id", c, req);
            if (like == null) throw new ApiError(1, "你还没有赞过");
            ForumApi.remove(b, "comment_likes", like);
            return null;
        });
        b.route("GET", "/comment/reply", req -> Backend.item(comment(b, find(b, "comments", "post_comment_id", req, "评论"), req, true)));
        b.route("POST", "/comment/reply", req -> {
            ObjectNode me = req.me(), c = find(b, "comments", "post_comment_id", req, "评论");
            String content = text(req);
            long target = req.longParam("target_id", 0);
            if (target != 0 && b.store.find("users", "user_id", target) == null) throw new ApiError(1, "用户不存在");
            b.store.insert("replies", "comment_reply_id", b.store.json.createObjectNode().put("post_comment_id", c.path("post_comment_id").asLong())
                    .put("user_id", me.path("user_id").asLong()).put("target_id", target).put("content", content).put("create_date", ForumApi.now()));
            return null;
        });
        b.route("DELETE", "/comment/reply", req -> {
            ForumApi.remove(b, "replies", own(b, req, "replies", "comment_reply_id", "回复"));
            return null;
        });
        for (String[] m : new String[][]{{"/user/like/post", "post_likes", "赞"}, {"/user/collect/post", "collects", "收藏"}}) {
            b.route("POST", m[0], req -> {
                ObjectNode me = req.me(), p = post(b, req.longParam("post_id", 0));
                if (mine(b, m[1], "post_id", p, req) != null) throw new ApiError(1, "你已经" + m[2] + "过了");
                b.store.list(m[1]).add(b.store.json.createObjectNode().put("user_id", me.path("user_id").asLong())
                        .put("post_id", p.path("post_id").asLong()).put("create_date", ForumApi.now()));
                if (m[1].equals("post_likes")) p.put("like_count", p.path("like_count").asInt() + 1);
                return null;
            });
            b.route("DELETE", m[0], req -> {
                ObjectNode p = post(b, req.longParam("post_id", 0)), n = mine(b, m[1], "post_id", p, req);
                if (n == null) throw new ApiError(1, "你还没有" + m[2] + "过");
                ForumApi.remove(b, m[1], n);
                if (m[1].equals("post_likes")) p.put("like_count", Math.max(0, p.path("like_count").asInt() - 1));
                return null;
            });
        }
        // report_type 1 a post, 4 a comment, 5 a reply; reason_type 0..4
        b.route("POST", "/report", req -> {
            ObjectNode me = req.me();
            int type = req.intParam("report_type", 0), reason = req.intParam("reason_type", -1);
            String[] coll = type == 1 ? new String[]{"posts", "post_id"} : type == 4 ? new String[]{"comments", "post_comment_id"}
                    : type == 5 ? new String[]{"replies", "comment_reply_id"} : null;
            if (coll == null || b.store.find(coll[0], coll[1], req.longParam("id", 0)) == null) throw new ApiError(1, "举报的内容不存在");
            if (reason < 0 || reason > 4) throw new ApiError(1, "请选择举报原因");
            b.store.list("reports").add(b.store.json.createObjectNode().put("user_id", me.path("user_id").asLong()).put("report_type", type)
                    .put("id", req.longParam("id", 0)).put("reason_type", reason).put("create_date", ForumApi.now()));
            return null;
        });
        b.route("DELETE", "/post", req -> {
            ObjectNode p = own(b, req, "posts", "post_id", "帖子");
            ForumApi.remove(b, "posts", p);
            for (ObjectNode c : b.store.where("comments", "post_id", p.path("post_id").asLong())) ForumApi.remove(b, "comments", c);
            return null;
        });
        // posts the caller commented on or replied in, newest first
        b.route("GET", "/user/participated/post", req -> {
            long me = req.me().path("user_id").asLong();
            Set<Long> ids = new HashSet<>();
            for (ObjectNode c : b.store.where("comments", "user_id", me)) ids.add(c.path("post_id").asLong());
            for (ObjectNode r : b.store.where("replies", "user_id", me)) {
                ObjectNode c = b.store.find("comments", "post_comment_id", r.path("post_comment_id").asLong());
                if (c != null) ids.add(c.path("post_id").asLong());
            }
            return Backend.page(ForumApi.posts(b, req, p -> ids.contains(p.path("post_id").asLong())), req.intParam("page", 1), SIZE);
        });
        // the caller's collected posts, the latest collected first
        b.route("GET", "/user/collected/post", req -> {
            List<ObjectNode> cs = b.store.where("collects", "user_id", req.me().path("user_id").asLong()), l = new ArrayList<>();
            cs.sort(Comparator.comparing((ObjectNode c) -> c.path("create_date").asText()).reversed());
            for (ObjectNode c : cs) {
                ObjectNode p = b.store.find("posts", "post_id", c.path("post_id").asLong());
                if (p != null) l.add(ForumApi.post(b, p, req.userId));
            }
            return Backend.page(l, req.intParam("page", 1), SIZE);
        });
        b.route("GET", "/user", req -> {
            long id = req.longParam("user_id", 0);
            ObjectNode u = b.store.find("users", "user_id", id);
            if (u == null) throw new ApiError(1, "用户不存在");
            ObjectNode o = ForumApi.user(b, id);
            for (String f : new String[]{"coin", "birthday", "marriage", "location"}) if (u.has(f)) o.set(f, u.get(f));
            o.put("following_count", b.store.where("follows", "user_id", id).size());
            o.put("follower_count", b.store.where("follows", "target_id", id).size());
            o.put("is_follow_status", req.userId != null && ForumApi.follow(b, "follows", "target_id", req.me(), id) != null ? 1 : 0);
            return Backend.item(o);
        });
        // the user lists answer a page even for an unknown id: the app reads its page numbers before the code
        b.route("GET", "/post/liked/users", req -> {
            ObjectNode p = b.store.find("posts", "post_id", req.longParam("post_id", 0));
            return Backend.page(p == null ? new ArrayList<ObjectNode>() : likers(b, p), req.intParam("page", 1), USERS);
        });
        b.route("GET", "/user/follower", req -> Backend.page(people(b, req, "target_id", "user_id"), req.intParam("page", 1), USERS));
        b.route("GET", "/user/following", req -> Backend.page(people(b, req, "user_id", "target_id"), req.intParam("page", 1), USERS));
    }

    /** A stored comment as the app reads it: author, likes, the caller's like and (if asked) its replies. */
    static ObjectNode comment(Backend b, ObjectNode c, Req req, boolean withReplies) {
        ObjectNode o = c.deepCopy();
        o.set("author", ForumApi.user(b, c.path("user_id").asLong()));
        o.put("like_count", b.store.where("comment_likes", "post_comment_id", c.path("post_comment_id").asLong()).size());
        o.put("is_like_comment", mine(b, "comment_likes", "post_comment_id", c, req) != null ? 1 : 0);
        List<ObjectNode> rs = b.store.where("replies", "post_comment_id", c.path("post_comment_id").asLong());
        o.put("reply_count", rs.size());
        ArrayNode replies = o.putArray("replies");
        if (withReplies) for (ObjectNode r : rs) {
            ObjectNode x = replies.addObject().put("comment_reply_id", r.path("comment_reply_id").asLong()).put("content", r.path("content").asText());
            x.set("user", ForumApi.user(b, r.path("user_id").asLong()));
            if (r.path("target_id").asLong() != 0) x.set("target", ForumApi.user(b, r.path("target_id").asLong()));
        }
        return o;
    }

    static List<ObjectNode> likers(Backend b, ObjectNode p) {
        List<ObjectNode> ls = b.store.where("post_likes", "post_id", p.path("post_id").asLong()), l = new ArrayList<>();
        for (int i = ls.size() - 1; i >= 0; i--) l.add(ForumApi.user(b, ls.get(i).path("user_id").asLong()));
        return l;
    }

    /** Followers (by target) or followed users (by follower) of the user_id asked for. */
    static List<ObjectNode> people(Backend b, Req req, String by, String other) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode f : b.store.where("follows", by, req.longParam("user_id", 0))) l.add(ForumApi.user(b, f.path(other).asLong()));
        return l;
    }

    static ObjectNode post(Backend b, long id) {
        ObjectNode p = b.store.find("posts", "post_id", id);
        if (p == null) throw new ApiError(1, "帖子不存在");
        return p;
    }

    static ObjectNode find(Backend b, String coll, String idField, Req req, String what) {
        ObjectNode n = b.store.find(coll, idField, req.longParam(idField, 0));
        if (n == null) throw new ApiError(1, what + "不存在");
        return n;
    }

    /** The record of the caller's own, else an error. */
    static ObjectNode own(Backend b, Req req, String coll, String idField, String what) {
        long me = req.me().path("user_id").asLong();
        ObjectNode n = find(b, coll, idField, req, what);
        if (n.path("user_id").asLong() != me) throw new ApiError(1, "只能删除自己的" + what);
        return n;
    }

    /** The caller's record in coll (a like, a collect) of the given item, or null. */
    static ObjectNode mine(Backend b, String coll, String idField, JsonNode item, Req req) {
        if (req.userId == null) return null;
        for (ObjectNode n : b.store.where(coll, idField, item.path(idField).asLong())) if (n.path("user_id").asLong() == req.userId) return n;
        return null;
    }

    static String text(Req req) {
        String s = req.param("content");
        if (s == null || s.trim().isEmpty()) throw new ApiError(1, "内容不能为空");
        return s;
    }
}
