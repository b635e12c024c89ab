// Stand-in backend: toy orders: stock, postage, addresses, making, paying, closing and deleting orders, logistics.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ShopApi {
    // order_status values, as the app's Constant.OrderStatus
    static final int NOT_PAID = 1, PAID = 2, FINISHED = 4, CLOSED = 5;

    static void register(Backend b) {
        Store s = b.store;
        b.route("GET", "/user/address", req -> {
            List<ObjectNode> mine = s.where("addresses", "user_id", req.me().path("user_id").asInt());
            return Backend.item(mine.isEmpty() ? null : mine.get(mine.size() - 1));
        });
        b.route("POST", "/toy/get/stock", req -> {
            List<ObjectNode> out = new ArrayList<>();
            for (JsonNode line : lines(s, req)) out.add(toy(s, line));
            return ToysApi.items(s, out);
        });
        b.route("POST", "/toy/postage", req -> Backend.item(s.json.createObjectNode().put("postage", postage(s, total(s, lines(s, req))))));
        b.route("POST", "/order/make", req -> {
            int me = req.me().path("user_id").asInt();
            ArrayNode lines = lines(s, req);
            if (lines.size() == 0) throw new ApiError(40001, "请选择商品");
            List<ObjectNode> addr = s.where("addresses", "user_id", me);
            if (addr.isEmpty()) throw new ApiError(40002, "还没添加配送地址哦！");
            ObjectNode a = addr.get(addr.size() - 1);
            ArrayNode toys = s.json.createArrayNode();
            for (JsonNode line : lines) {
                ObjectNode t = toy(s, line);
                int n = line.path("quantity").asInt();
                if (n <= 0) throw new ApiError(40003, "商品数量不对");
                if (n > t.path("stock").asInt()) throw new ApiError(40004, t.path("title").asText() + "库存不足");
                toys.addObject().put("toy_id", t.path("toy_id").asInt()).put("title", t.path("title").asText())
                        .put("transaction_price", t.path("price").asDouble()).put("transaction_count", n).set("logo", t.path("logo"));
            }
            for (JsonNode line : lines) {
                ObjectNode t = toy(s, line);
                t.put("stock", t.path("stock").asInt() - line.path("quantity").asInt());
            }
            double total = total(s, lines), postage = postage(s, total);
            String now = ForumApi.now();
            ObjectNode o = s.insert("orders", "order_id", s.json.createObjectNode());
            o.put("user_id", me).put("order_num", "T" + now.replaceAll("\\D", "") + o.path("order_id").asLong())
                    .put("order_status", NOT_PAID).put("pay_method", 0).put("total_price", total).put("postage", postage)
                    .put("transaction_price", round(total + postage)).put("receipt_name", a.path("name").asText()).put("receipt_phone", a.path("phone").asText())
                    .put("receipt_address", a.path("provinceName").asText("") + a.path("cityName").asText("")
                            + a.path("countyName").asText("") + a.path("address").asText()).put("create_date", now).put("delivery_date", "").set("toys", toys);
            return Backend.item(s.json.createObjectNode().put("order_id", o.path("order_id").asLong())
                    .put("transaction_price", o.path("transaction_price").asDouble()));
        });
        // The pay parameters of an unpaid order; the order stays unpaid until the payer's notice.
        b.route("GET", "/order/pay", req -> {
            ObjectNode o = order(s, req);
            if (o.path("order_status").asInt() != NOT_PAID) throw new ApiError(40005, "订单不是待付款状态");
            ObjectNode m = s.find("pay_methods", "pay_method", req.intParam("pay_method", 0));
            if (m == null) throw new ApiError(40006, "请选择支付方式");
            // The sign here is a random hex number that is stored on the order and reused as the
            // WeChat nonce and sign. This differs from the Alipay and WeChat Pay protocols, where
            // the merchant's key computes the sign over the pay parameters and WeChat's own order
            // call returns the prepayid; here the prepayid is just "wx" followed by the order
            // number.
            String sign = Long.toHexString(b.random.nextLong() & Long.MAX_VALUE), num = o.path("order_num").asText();
            o.put("pay_method", m.path("pay_method").asInt()).put("pay_sign", sign);
            ObjectNode pm = s.json.createObjectNode();
            if (m.has("partner")) {
                pm.putObject("alipay").put("order_info", "partner=\"" + m.path("partner").asText() + "\"&seller_id=\""
                        + m.path("seller_id").asText() + "\"&out_trade_no=\"" + num + "\"&total_fee=\""
                        + o.path("transaction_price").asText() + "\"").put("sign", sign).put("sign_type", "RSA");
            } else {
                pm.putObject("wxpay").put("appid", m.path("appid").asText()).put("partnerid", m.path("partnerid").asText())
                        .put("prepayid", "wx" + num).put("noncestr", sign.substring(0, 8)).put("wxpackage", "Sign=WXPay")
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign);
            }
            ObjectNode info = s.json.createObjectNode().put("order_id", o.path("order_id").asLong());
            info.set("pay_method", pm);
            return Backend.item(info);
        });
        // The payer's notice (Alipay / WeChat server to ours): out_trade_no and the sign issued by /order/pay.
        b.route("POST", "/order/notify", req -> {
            List<ObjectNode> found = s.where("orders", "order_num", String.valueOf(req.param("out_trade_no")));
            ObjectNode o = found.isEmpty() ? null : found.get(0);
            // A notice passes only when its sign equals the one that /order/pay stored on the
            // order. Real Alipay and WeChat Pay notices are instead checked against the payment
            // service's key over the notice fields.
            if (o == null || !o.path("pay_sign").asText().equals(req.param("sign"))) throw new ApiError(40007, "签名错误");
            if (o.path("order_status").asInt() != NOT_PAID) throw new ApiError(40005, "订单不是待付款状态");
            o.put("order_status", PAID);
            return null;
        });
        b.route("GET", "/order/history", req -> {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode o : s.where("orders", "user_id", req.me().path("user_id").asInt())) {
                int n = 0;
                for (JsonNode t : o.path("toys")) n += t.path("transaction_count").asInt();
                out.add(o.deepCopy().put("quantity", n));
            }
            out.sort(Comparator.comparingLong((ObjectNode o) -> -o.path("order_id").asLong()));
            return Backend.page(out, req.intParam("page", 1), ToysApi.SIZE);
        });
        b.route("GET", "/order/close", req -> {
            ObjectNode o = order(s, req);
            if (o.path("order_status").asInt() != NOT_PAID) throw new ApiError(40008, "订单无法取消");
            o.put("order_status", CLOSED);
            for (JsonNode t : o.path("toys")) {
                ObjectNode toy = s.find("toys", "toy_id", t.path("toy_id").asLong());
                if (toy != null) toy.put("stock", toy.path("stock").asInt() + t.path("transaction_count").asInt());
            }
            return null;
        });
        b.route("GET", "/order/delete", req -> {
            ObjectNode o = order(s, req);
            int st = o.path("order_status").asInt();
            if (st != FINISHED && st != CLOSED) throw new ApiError(40009, "订单无法删除");
            s.remove("orders", "order_id", o.path("order_id").asLong());
            return null;
        });
        b.route("GET", "/order/detail", req -> {
            ObjectNode o = withLogistics(order(s, req).deepCopy());
            o.remove("pay_sign");
            return Backend.item(o);
        });
        b.route("GET", "/logistics/detail", req -> {
            // the order of the cash shop or of the coin exchange (ActivityOrderDetail)
            ObjectNode o = s.find("orders", "order_id", req.longParam("order_id", 0));
            JsonNode log = (o != null ? order(s, req) : exchangeOrder(s, req)).get("logistics");
            if (log == null) throw new ApiError(40010, "暂无物流信息");
            return Backend.item(log);
        });
    }

    static ArrayNode lines(Store s, Req req) throws Exception {
        JsonNode n = req.body.path("purchase_data");
        if (n.isTextual()) n = s.json.readTree(n.asText());
        return n.isArray() ? (ArrayNode) n : s.json.createArrayNode();
    }

    static ObjectNode toy(Store s, JsonNode line) {
        ObjectNode t = s.find("toys", "toy_id", line.path("toy_id").asLong());
        if (t == null) throw new ApiError(30001, "玩具不存在");
        return t;
    }

    static double total(Store s, ArrayNode lines) {
        double sum = 0;
        for (JsonNode line : lines) sum += toy(s, line).path("price").asDouble() * line.path("quantity").asInt();
        return round(sum);
    }

    /** Postage by the stored rule: free from free_over on. */
    static double postage(Store s, double total) {
        JsonNode rule = s.list("toy_postage").path(0);
        return total >= rule.path("free_over").asDouble() ? 0 : rule.path("postage").asDouble();
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** The order with its latest logistics line (status, text, time). */
    static ObjectNode withLogistics(ObjectNode o) {
        JsonNode log = o.path("logistics").path("logistics_detail");
        return o.put("logistics_status", log.size() > 0 ? 1 : 0)
                .put("logistics_info", log.size() > 0 ? log.get(0).path("context").asText() : "暂无物流信息")
                .put("logistics_date", log.size() > 0 ? log.get(0).path("time").asText() : "");
    }

    /** The logged-in user's coin exchange order named by order_id. */
    static ObjectNode exchangeOrder(Store s, Req req) {
        ObjectNode o = s.find("exchange_orders", "order_id", req.longParam("order_id", 0));
        if (o == null || o.path("user_id").asInt() != req.me().path("user_id").asInt()) throw new ApiError(40011, "订单不存在");
        return o;
    }

    /** The logged-in user's order named by order_id. */
    static ObjectNode order(Store s, Req req) {
        int me = req.me().path("user_id").asInt();
        ObjectNode o = s.find("orders", "order_id", req.longParam("order_id", 0));
        if (o == null || o.path("user_id").asInt() != me) throw new ApiError(40011, "订单不存在");
        return o;
    }
}
