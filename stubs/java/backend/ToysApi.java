// Stand-in backend: toy shop browsing: categories, brands, toy lists, search, detail, collect, the toys' posts.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class ToysApi {
    static final int SIZE = 10;

    static void register(Backend b) {
        Store s = b.store;
        b.route("GET", "/toys/brandlist", req -> {
            List<ObjectNode> all = all(s, "toy_brands", n -> true);
            all.sort(Comparator.comparing((ObjectNode n) -> n.path("pinyin").asText()).thenComparing(n -> n.path("brand_id").asInt()));
            return items(s, all);
        });
        b.route("GET", "/toys/hot/brandlist", req -> items(s, s.where("toy_brands", "hot", 1)));
        b.route("GET", "/toys/hot/categorylist", req -> items(s, s.where("toy_categories", "hot", 1)));
        b.route("GET", "/toys/categorylist", req -> {
            int brand = req.intParam("brand_id", 0);
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode top : s.where("toy_categories", "parent_id", 0)) {
                ArrayNode sub = s.json.createArrayNode();
                for (ObjectNode c : s.where("toy_categories", "parent_id", top.path("category_id").asInt())) {
                    int id = c.path("category_id").asInt();
                    if (brand == 0 || !all(s, "toys", t -> t.path("category_id").asInt() == id && t.path("brand_id").asInt() == brand).isEmpty()) sub.add(c);
                }
                if (sub.size() > 0) out.add(top.deepCopy().set("sub", sub));
            }
            return items(s, out);
        });
        b.route("GET", "/toyslist", req -> {
            int cat = req.intParam("current_id", 0), brand = req.intParam("brand_id", 0);
            return Backend.page(all(s, "toys", t -> (cat == 0 || t.path("category_id").asInt() == cat)
                    && (brand == 0 || t.path("brand_id").asInt() == brand)), req.intParam("page", 1), SIZE);
        });
        b.route("GET", "/toys/collect", req -> {
            int me = req.me().path("user_id").asInt();
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode c : s.where("toy_collects", "user_id", me)) out.add(s.find("toys", "toy_id", c.path("toy_id").asLong()));
            return Backend.page(out, req.intParam("page", 1), SIZE);
        });
        b.route("GET", "/toy/ranks", req -> {
            List<ObjectNode> all = all(s, "toys", t -> true);
            all.sort(Comparator.comparingInt((ObjectNode t) -> -collects(s, t)));
            return Backend.page(all, req.intParam("page", 1), SIZE);
        });
        b.route("GET", "/toys/search/hot", req -> {
            String key = req.param("keyword");
            List<String> out = new ArrayList<>();
            if (key == null) {
                for (JsonNode w : s.list("toy_hot_words")) out.add(w.path("word").asText());
            } else {
                for (ObjectNode t : search(s, key)) if (out.size() < SIZE) out.add(t.path("title").asText());
            }
            return items(s, out);
        });
        b.route("GET", "/toys/search", req -> Backend.page(search(s, String.valueOf(req.param("keyword"))), req.intParam("page", 1), SIZE));
        b.route("GET", "/toys/detail", req -> {
            ObjectNode t = s.find("toys", "toy_id", req.longParam("toy_id", 0));
            if (t == null) throw new ApiError(30001, "玩具不存在");
            int id = t.path("toy_id").asInt();
            ObjectNode d = t.deepCopy();
            d.put("collection_count", collects(s, t));
            d.put("is_collect_toy", req.userId != null && collect(s, req.userId, id) != null ? 1 : 0);
            d.put("cp_post_count", posts(s, id, 1).size());
            d.put("xg_post_count", posts(s, id, 2).size());
            d.put("video_post_count", posts(s, id, 0).size());
            return Backend.item(d);
        });
        b.route("POST", "/toys/collect", req -> {
            int me = req.me().path("user_id").asInt(), id = toy(s, req).path("toy_id").asInt();
            if (collect(s, me, id) != null) throw new ApiError(30002, "已经收藏过了");
            s.list("toy_collects").add(s.json.createObjectNode().put("user_id", me).put("toy_id", id));
            return null;
        });
        b.route("DELETE", "/toys/collect", req -> {
            ObjectNode c = collect(s, req.me().path("user_id").asInt(), toy(s, req).path("toy_id").asInt());
            if (c == null) throw new ApiError(30003, "还没有收藏");
            ForumApi.remove(b, "toy_collects", c);
            return null;
        });
        String[] kinds = {"/toy/video", "/toy/ceping", "/toy/post"}; // by toy_post_type
        for (int k = 0; k < kinds.length; k++) {
            final int kind = k;
            b.route("GET", kinds[k], req -> {
                List<ObjectNode> out = new ArrayList<>();
                for (ObjectNode p : posts(s, req.intParam("toy_id", 0), kind)) out.add(ForumApi.post(b, p, req.userId));
                return Backend.page(out, req.intParam("page", 1), SIZE);
            });
        }
    }

    static ObjectNode items(Store s, List<?> list) {
        ObjectNode n = s.json.createObjectNode();
        n.set("items", s.json.valueToTree(list));
        return n;
    }

    static List<ObjectNode> all(Store s, String coll, Predicate<ObjectNode> p) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : s.list(coll)) if (p.test((ObjectNode) n)) out.add((ObjectNode) n);
        return out;
    }

    static ObjectNode toy(Store s, Req req) {
        ObjectNode t = s.find("toys", "toy_id", req.longParam("toy_id", 0));
        if (t == null) throw new ApiError(30001, "玩具不存在");
        return t;
    }

    static List<ObjectNode> search(Store s, String key) {
        String k = key.trim().toLowerCase();
        return all(s, "toys", t -> !k.isEmpty() && t.path("title").asText().toLowerCase().contains(k));
    }

    static int collects(Store s, ObjectNode toy) {
        return s.where("toy_collects", "toy_id", toy.path("toy_id").asInt()).size();
    }

    static ObjectNode collect(Store s, int user, int toy) {
        for (ObjectNode c : s.where("toy_collects", "user_id", user)) if (c.path("toy_id").asInt() == toy) return c;
        return null;
    }

    /** The toy's posts of one kind: 1 reviews, 2 how to play, 0 videos; newest first. */
    static List<ObjectNode> posts(Store s, int toy, int kind) {
        List<ObjectNode> out = all(s, "posts", p -> p.path("toy_id").asInt() == toy && p.path("toy_post_type").asInt(-1) == kind);
        out.sort(Comparator.comparing((ObjectNode p) -> p.path("create_date").asText()).reversed());
        return out;
    }
}
