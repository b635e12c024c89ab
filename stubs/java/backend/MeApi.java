// Stand-in backend: wealth (rank, coins, experience), coin tasks and log, levels, the coin shop, addresses and exchange orders.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

class MeApi {
    static void register(Backend b) {
        Store s = b.store;
        b.route("GET", "/user/get/wealth", req -> {
            ObjectNode me = req.me();
            ObjectNode w = s.find("wealth", "user_id", me.path("user_id").asInt());
            int rank = me.path("rank").asInt();
            int exp = w != null ? w.path("experience").asInt() : s.find("levels", "rank", rank).path("min_quantity").asInt();
            return Backend.item(s.json.createObjectNode().put("rank", rank).put("coin", me.path("coin").asInt()).put("experience", exp));
        });
        // New-hand tasks, finished when the profile holds the field the task names (none when nobody is logged in).
        b.route("GET", "/user/get/coin/newhand/rules", req -> {
            ObjectNode me = req.userId == null ? s.json.createObjectNode() : req.me();
            List<ObjectNode> out = new ArrayList<>();
            for (JsonNode r : s.list("coin_newhand_rules")) {
                JsonNode v = me.path(r.path("field").asText());
                boolean done = v.isObject() ? !v.path("thumbnail_url").asText().isEmpty() : !v.asText().isEmpty();
                out.add(((ObjectNode) r).deepCopy().put("finished", done ? 1 : 0));
            }
            return Backend.page(out, 1, out.size() + 1);
        });
        b.route("GET", "/user/get/coin/daily/rules", req -> all(s, "coin_daily_rules"));
        b.route("GET", "/user/get/coin/log", req ->
                Backend.page(MessagesApi.sorted(s.where("coin_log", "user_id", req.me().path("user_id").asInt()), "create_date"), req.intParam("page", 1), MessagesApi.SIZE));
        b.route("GET", "/user/get/experience/rules", req -> all(s, "exp_rules"));
        b.route("GET", "/user/get/rank/experience", req -> all(s, "levels"));
        b.route("GET", "/exchange/list", req -> {
            List<ObjectNode> out = new ArrayList<>();
            for (JsonNode g : s.list("goods")) {
                ObjectNode c = s.json.createObjectNode();
                for (String f : new String[]{"toy_exchange_id", "title", "logo", "rank_limit", "exchange_price", "stock"}) c.set(f, g.get(f));
                out.add(c);
            }
            return Backend.page(out, req.intParam("page", 1), MessagesApi.SIZE);
        });
        b.route("GET", "/exchange/detail", req -> Backend.item(goods(s, req.longParam("toy_exchange_id", 0))));
        // The user's one address (ShopApi's GET /user/address reads it back).
        b.route("POST", "/user/address", req -> {
            int me = req.me().path("user_id").asInt();
            String name = req.param("name"), phone = req.param("phone"), address = req.param("address");
            if (empty(name) || empty(phone) || empty(address) || req.intParam("province", 0) <= 0) throw new ApiError(12001, "请填写完整的收货信息");
            List<ObjectNode> mine = s.where("addresses", "user_id", me);
            ObjectNode a = mine.isEmpty() ? s.insert("addresses", "address_id", s.json.createObjectNode().put("user_id", me)) : mine.get(mine.size() - 1);
            a.put("name", name).put("phone", phone).put("address", address);
            for (String f : new String[]{"province", "city", "county"}) a.put(f, req.intParam(f, 0));
            for (String f : new String[]{"provinceName", "cityName", "countyName"}) a.put(f, req.param(f) == null ? "" : req.param(f));
            return Backend.item(a);
        });
        // Coin exchange: checks level, coins, stock and address, takes the coins and makes the order.
        b.route("POST", "/exchange", req -> {
            ObjectNode me = req.me();
            int uid = me.path("user_id").asInt(), coin = me.path("coin").asInt();
            ObjectNode g = goods(s, req.longParam("toy_exchange_id", 0));
            int price = g.path("exchange_price").asInt();
            if (me.path("rank").asInt() < g.path("rank_limit").asInt()) throw new ApiError(11003, "等级不够，还不能兑换哦");
            if (coin < price) throw new ApiError(11001, "狼币不足");
            if (g.path("stock").asInt() <= 0) throw new ApiError(12002, "库存不足");
            List<ObjectNode> addr = s.where("addresses", "user_id", uid);
            if (addr.isEmpty()) throw new ApiError(12003, "还没添加配送地址哦！");
            ObjectNode a = addr.get(addr.size() - 1);
            me.put("coin", coin - price);
            g.put("stock", g.path("stock").asInt() - 1);
            log(s, uid, "兑换" + g.path("title").asText(), -price);
            String now = ForumApi.now();
            ObjectNode o = s.insert("exchange_orders", "order_id", s.json.createObjectNode());
            o.put("user_id", uid).put("toy_exchange_id", g.path("toy_exchange_id").asInt())
                    .put("order_num", "E" + now.replaceAll("\\D", "") + o.path("order_id").asLong()).put("order_status", ShopApi.PAID)
                    .put("order_title", g.path("title").asText()).put("transaction_price", price).put("pay_method", "狼币")
                    .put("receipt_name", a.path("name").asText()).put("receipt_phone", a.path("phone").asText())
                    .put("receipt_address", a.path("provinceName").asText("") + a.path("cityName").asText("") + a.path("countyName").asText("") + a.path("address").asText())
                    .put("create_date", now).put("delivery_date", "").set("logo", g.get("logo"));
            return Backend.item(s.json.createObjectNode().put("coin", coin - price).put("order_id", o.path("order_id").asLong()));
        });
        b.route("GET", "/exchange/history", req ->
                Backend.page(MessagesApi.sorted(s.where("exchange_orders", "user_id", req.me().path("user_id").asInt()), "create_date"), req.intParam("page", 1), MessagesApi.SIZE));
        b.route("GET", "/exchange/order/detail", req -> Backend.item(ShopApi.withLogistics(ShopApi.exchangeOrder(s, req).deepCopy())));
    }

    /** A line of the user's coin log. */
    static void log(Store s, int user, String title, int quantity) {
        s.insert("coin_log", "log_id", s.json.createObjectNode().put("user_id", user).put("action_title", title)
                .put("quantity", quantity).put("create_date", ForumApi.now()));
    }

    /** A whole collection as one page. */
    private static ObjectNode all(Store s, String coll) {
        List<JsonNode> out = new ArrayList<>();
        s.list(coll).forEach(out::add);
        return Backend.page(out, 1, out.size() + 1);
    }

    private static ObjectNode goods(Store s, long id) {
        ObjectNode g = s.find("goods", "toy_exchange_id", id);
        if (g == null) throw new ApiError(12005, "商品不存在");
        return g;
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }
}
