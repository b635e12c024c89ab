// Stand-in backend: forum endpoints: home feeds, follows, circles, topics, image upload and publishing.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class ForumApi {
    static final int SIZE = 5;

    static void register(Backend b) {
        for (int pos = 1; pos <= 2; pos++) {
            final int p = pos;
            b.route("GET", "/ad/" + p, req -> Backend.page(b.store.where("banners", "position", p), 1, 50));
        }
        b.route("GET", "/v2/recommended", req -> Backend.page(all(b, "recommends"), req.intParam("page", 1), SIZE));
        b.route("GET", "/post/hotposts", req -> {
            List<ObjectNode> l = posts(b, req, p -> true);
            l.sort(Comparator.comparingInt((ObjectNode p) -> -(p.path("like_count").asInt() + p.path("comment_count").asInt())));
            return Backend.page(l, req.intParam("page", 1), SIZE);
        });
        b.route("GET", "/user/following/posts", req -> {
            Set<Long> follows = new HashSet<>();
            if (req.userId != null) for (ObjectNode f : b.store.where("follows", "user_id", req.userId)) follows.add(f.path("target_id").asLong());
            List<ObjectNode> l = posts(b, req, p -> follows.contains(p.path("user_id").asLong()) && p.path("anonymous_status").asInt() == 0);
            if (!l.isEmpty()) return Backend.page(l, req.intParam("page", 1), SIZE).put("is_recommended", 0);
            // nothing followed yet: the latest post of each other author, to follow from
            Set<Long> seen = new HashSet<>();
            l = posts(b, req, p -> p.path("anonymous_status").asInt() == 0 && !p.path("user_id").asText().equals(String.valueOf(req.userId)));
            l.removeIf(p -> !seen.add(p.path("user_id").asLong()));
            return Backend.page(l, 1, 50).put("is_recommended", 1);
        });
        b.route("POST", "/user/follow", req -> {
            ObjectNode me = req.me();
            long target = req.longParam("user_id", 0);
            if (b.store.find("users", "user_id", target) == null) throw new ApiError(1, "用户不存在");
            if (target == me.path("user_id").asLong()) throw new ApiError(1, "不能关注自己");
            if (follow(b, "follows", "target_id", me, target) == null)
                b.store.list("follows").add(b.store.json.createObjectNode().put("user_id", me.path("user_id").asLong()).put("target_id", target));
            return null;
        });
        b.route("DELETE", "/user/follow", req -> {
            ObjectNode me = req.me();
            remove(b, "follows", follow(b, "follows", "target_id", me, req.longParam("user_id", 0)));
            return null;
        });
        // one circle (circle_id), else all circles, optionally those whose name holds the keyword
        b.route("GET", "/circle", req -> {
            long id = req.longParam("circle_id", 0);
            if (id == 0) {
                String key = req.param("keyword");
                List<ObjectNode> l = new ArrayList<>();
                for (ObjectNode c : all(b, "circles")) if (key == null || c.path("name").asText().contains(key)) l.add(circle(b, c, req.userId));
                l.sort(Comparator.comparingInt((ObjectNode c) -> -c.path("post_count").asInt()));
                return Backend.page(l, req.intParam("page", 1), 50);
            }
            ObjectNode c = b.store.find("circles", "circle_id", id);
            if (c == null) throw new ApiError(1, "圈子不存在");
            ObjectNode f = req.userId == null ? null : follow(b, "circle_follows", "circle_id", req.me(), id);
            if (f != null) f.put("visit_date", now());
            return Backend.item(circle(b, c, req.userId));
        });
        b.route("GET", "/user/circles", req -> {
            ObjectNode me = req.me();
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode f : b.store.where("circle_follows", "user_id", me.path("user_id").asLong())) {
                ObjectNode c = circle(b, b.store.find("circles", "circle_id", f.path("circle_id").asLong()), req.userId);
                String visit = f.path("visit_date").asText();
                int fresh = 0;
                for (ObjectNode p : b.store.where("posts", "circle_id", c.path("circle_id").asLong()))
                    if (p.path("create_date").asText().compareTo(visit) > 0) fresh++;
                l.add(c.put("new_post_count", fresh));
            }
            return Backend.page(l, 1, 50);
        });
        b.route("GET", "/circle/recommended", req -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode c : b.store.where("circles", "recommended", 1)) {
                c = circle(b, c, req.userId);
                if (c.path("is_follow_circle").asInt() == 0) l.add(c);
            }
            return Backend.page(l, 1, 50);
        });
        b.route("POST", "/user/follow/circle", req -> {
            ObjectNode me = req.me();
            long id = req.longParam("circle_id", 0);
            if (b.store.find("circles", "circle_id", id) == null) throw new ApiError(1, "圈子不存在");
            if (follow(b, "circle_follows", "circle_id", me, id) != null) throw new ApiError(1, "你已加入该圈子");
            b.store.list("circle_follows").add(b.store.json.createObjectNode().put("user_id", me.path("user_id").asLong())
                    .put("circle_id", id).put("visit_date", now()));
            return null;
        });
        b.route("DELETE", "/user/follow/circle", req -> {
            ObjectNode f = follow(b, "circle_follows", "circle_id", req.me(), req.longParam("circle_id", 0));
            if (f == null) throw new ApiError(1, "你还没有加入该圈子");
            remove(b, "circle_follows", f);
            return null;
        });
        b.route("GET", "/posts", req -> {
            long circle = req.longParam("circle_id", 0), user = req.longParam("user_id", 0);
            // a circle's posts (top ones first), a user's public posts, or else the caller's own
            long mine = circle == 0 && user == 0 ? req.me().path("user_id").asLong() : 0;
            List<ObjectNode> l = posts(b, req, p -> circle != 0 ? p.path("circle_id").asLong() == circle
                    : user != 0 ? p.path("user_id").asLong() == user && p.path("anonymous_status").asInt() == 0
                    : p.path("user_id").asLong() == mine);
            l.sort(Comparator.comparingInt((ObjectNode p) -> -p.path("top_status").asInt()));
            return Backend.page(l, req.intParam("page", 1), SIZE);
        });
        b.route("GET", "/post/fresh", req -> Backend.page(posts(b, req, p -> p.path("circle_id").asLong() == req.longParam("circle_id", 0)),
                req.intParam("page", 1), SIZE));
        b.route("GET", "/post/essential", req -> Backend.page(posts(b, req, p -> p.path("circle_id").asLong() == req.longParam("circle_id", 0)
                && p.path("post_type").asInt() == 1), req.intParam("page", 1), SIZE));
        b.route("GET", "/post/tag/hot", req -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode t : all(b, "post_tags")) l.add(tag(b, t));
            l.sort(Comparator.comparingInt((ObjectNode t) -> -t.path("join_count").asInt()));
            return Backend.page(l, req.intParam("page", 1), SIZE);
        });
        b.route("GET", "/post/tag", req -> {
            ObjectNode t = b.store.find("post_tags", "post_tag_id", req.longParam("post_tag_id", 0));
            if (t == null) throw new ApiError(1, "话题不存在");
            return Backend.item(tag(b, t));
        });
        b.route("GET", "/post/tag/detail", req -> Backend.page(posts(b, req, p -> hasTag(p, req.longParam("post_tag_id", 0))),
                req.intParam("page", 1), SIZE));
        b.route("GET", "/post/tag/recommended", req -> Backend.page(posts(b, req, p -> hasTag(p, req.longParam("post_tag_id", 0))
                && p.path("post_type").asInt() == 1), req.intParam("page", 1), SIZE));
        // each uploaded part gets an image id; the file name is answered exactly as it was sent
        b.route("POST", "/v2/image", req -> {
            req.me();
            ArrayNode items = b.store.json.createArrayNode();
            for (Req.Part part : req.files.values()) {
                ObjectNode img = image(b, part.fileName, part.bytes);
                items.add(b.store.json.createObjectNode().put("file_name", part.fileName).put("image_id", img.path("image_id").asLong()));
            }
            ObjectNode n = b.store.json.createObjectNode();
            n.set("items", items);
            return n;
        });
        b.route("POST", "/v2/post", req -> {
            ObjectNode me = req.me();
            String title = req.param("title");
            if (title == null || title.trim().isEmpty()) throw new ApiError(1, "标题不能为空");
            long circle = req.longParam("circle_id", 0);
            if (b.store.find("circles", "circle_id", circle) == null) throw new ApiError(1, "请选择圈子");
            ObjectNode p = b.store.json.createObjectNode().put("user_id", me.path("user_id").asLong()).put("circle_id", circle)
                    .put("title", title).put("anonymous_status", req.intParam("anonymous_status", 0)).put("create_date", now())
                    .put("like_count", 0).put("comment_count", 0).put("post_type", 0).put("top_status", 0).put("is_video", 0);
            StringBuilder text = new StringBuilder();
            ArrayNode photos = p.putArray("photos"), tags = p.putArray("post_tags");
            for (JsonNode c : array(b, req.body.get("contents"))) {
                if (c.path("type").asInt() == 1) {
                    ObjectNode img = b.store.find("images", "image_id", c.path("image_id").asLong());
                    if (img == null) throw new ApiError(1, "图片未上传");
                    photos.add(shown(img));
                } else text.append(c.path("text").asText());
            }
            p.put("content", text.toString());
            for (JsonNode name : array(b, req.body.get("post_tags"))) {
                List<ObjectNode> found = b.store.where("post_tags", "post_tag_name", name.asText());
                ObjectNode t;
                if (!found.isEmpty()) t = found.get(0);
                else {
                    // a new topic, with a plain picture as its face and its page's image, as the seed's topics have
                    ObjectNode pic = shown(image(b, "topic.png", plainPicture()));
                    t = b.store.insert("post_tags", "post_tag_id", b.store.json.createObjectNode().put("post_tag_name", name.asText())
                            .put("post_tag_description", ""));
                    t.set("face", pic);
                    t.set("image", pic);
                }
                tags.add(b.store.json.createObjectNode().put("post_tag_id", t.path("post_tag_id").asLong()).put("post_tag_name", name.asText()));
            }
            return Backend.item(post(b, b.store.insert("posts", "post_id", p), req.userId));
        });
    }

    /** Serves the picture at a new url: its record holds the urls and the picture's own width and height. */
    static ObjectNode image(Backend b, String fileName, byte[] bytes) throws IOException {
        BufferedImage pic = ImageIO.read(new ByteArrayInputStream(bytes));
        if (pic == null) throw new ApiError(1, "不是图片");
        ObjectNode img = b.store.insert("images", "image_id", b.store.json.createObjectNode().put("file_name", fileName).put("size", bytes.length));
        String url = "http://api.app.example:6969/img/upload" + img.path("image_id").asLong() + ".jpg";
        img.put("thumbnail_url", url).put("large_url", url).put("origin_url", url).put("width", pic.getWidth()).put("height", pic.getHeight());
        b.images.put(url.substring(url.indexOf("/img/")), bytes);
        return img;
    }

    /** An image record as posts and topics hold it. */
    static ObjectNode shown(ObjectNode img) {
        return img.deepCopy().without(Arrays.asList("image_id", "file_name", "size"));
    }

    /** A PNG of one colour, for a picture the backend makes itself. */
    static byte[] plainPicture() throws IOException {
        BufferedImage pic = new BufferedImage(750, 400, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[750 * 400];
        Arrays.fill(pixels, 0x90CAF9);
        pic.setRGB(0, 0, 750, 400, pixels, 0, 750);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(pic, "png", out);
        return out.toByteArray();
    }

    /** A stored post as the app reads it: with its author, circle, photo count and the caller's follow flag. */
    static ObjectNode post(Backend b, ObjectNode p, Integer me) {
        ObjectNode o = p.deepCopy();
        if (p.has("user_id")) o.set("author", user(b, p.path("user_id").asLong()));
        ObjectNode c = b.store.find("circles", "circle_id", p.path("circle_id").asLong());
        if (c != null) o.set("circle", b.store.json.createObjectNode().put("circle_id", c.path("circle_id").asLong())
                .put("name", c.path("name").asText()).put("title_visible_status", c.path("title_visible_status").asInt()));
        o.put("photo_count", p.path("photos").size());
        o.put("is_follow_author", me != null && follow(b, "follows", "target_id", b.store.find("users", "user_id", me), p.path("user_id").asLong()) != null ? 1 : 0);
        return o;
    }

    /** A user's public fields. */
    static ObjectNode user(Backend b, long id) {
        ObjectNode u = b.store.find("users", "user_id", id), o = b.store.json.createObjectNode();
        if (u == null) return o;
        for (String f : new String[]{"user_id", "nickname", "gender", "rank", "signature", "avatar"}) if (u.has(f)) o.set(f, u.get(f));
        return o;
    }

    static ObjectNode circle(Backend b, ObjectNode c, Integer me) {
        ObjectNode o = c.deepCopy();
        o.put("post_count", b.store.where("posts", "circle_id", c.path("circle_id").asLong()).size());
        o.put("is_follow_circle", me != null && follow(b, "circle_follows", "circle_id", b.store.find("users", "user_id", me), c.path("circle_id").asLong()) != null ? 1 : 0);
        return o;
    }

    static ObjectNode tag(Backend b, ObjectNode t) {
        ObjectNode o = t.deepCopy();
        Set<Long> authors = new HashSet<>();
        int n = 0;
        for (ObjectNode p : all(b, "posts")) if (p.has("circle_id") && hasTag(p, t.path("post_tag_id").asLong())) { n++; authors.add(p.path("user_id").asLong()); }
        return o.put("post_count", n).put("join_count", authors.size());
    }

    static boolean hasTag(ObjectNode p, long tagId) {
        for (JsonNode t : p.path("post_tags")) if (t.path("post_tag_id").asLong() == tagId) return true;
        return false;
    }

    /** The circles' posts (not the toys' reviews) that pass the test, newest first, in the app's form. */
    static List<ObjectNode> posts(Backend b, Req req, Predicate<ObjectNode> test) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode p : all(b, "posts")) if (p.has("circle_id") && test.test(p)) l.add(p);
        l.sort(Comparator.comparing((ObjectNode p) -> p.path("create_date").asText()).reversed());
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode p : l) out.add(post(b, p, req.userId));
        return out;
    }

    static ObjectNode follow(Backend b, String coll, String field, ObjectNode me, long id) {
        if (me == null) return null;
        for (ObjectNode f : b.store.where(coll, "user_id", me.path("user_id").asLong())) if (f.path(field).asLong() == id) return f;
        return null;
    }

    static void remove(Backend b, String coll, JsonNode n) {
        ArrayNode a = b.store.list(coll);
        for (int i = 0; i < a.size(); i++) if (a.get(i) == n) a.remove(i);
    }

    static List<ObjectNode> all(Backend b, String coll) {
        List<ObjectNode> l = new ArrayList<>();
        for (JsonNode n : b.store.list(coll)) l.add((ObjectNode) n);
        return l;
    }

    /** A JSON array sent either as such or as its text. */
    static JsonNode array(Backend b, JsonNode n) throws Exception {
        if (n == null || n.isNull()) return b.store.json.createArrayNode();
        return n.isTextual() ? b.store.json.readTree(n.asText()) : n;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
