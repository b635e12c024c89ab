// Stand-in backend: account endpoints (login, SMS codes, register, password, phone, profile, push settings).
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

class AccountApi {
    private static final String[] PUSH = {"system_message", "comment_message", "like_message", "follow_message", "letter_message"};
    private static final String[] PROFILE = {"nickname", "signature", "birthday", "marriage"};

    static void register(Backend b) {
        b.route("POST", "/user/login", req -> {
            ObjectNode u = byMobile(b, req.param("mobile"));
            if (u == null || !u.path("password").asText().equals(req.param("password")))
                throw new ApiError(10002, "手机号或密码错误");
            req.login(u.path("user_id").asInt());
            return Backend.item(shown(u));
        });
        b.route("GET", "/user/logout", req -> {
            req.logout();
            return null;
        });
        b.route("GET", "/security", req -> {
            String mobile = req.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) throw new ApiError(10003, "手机号码格式不正确");
            boolean known = byMobile(b, mobile) != null;
            if (known && req.intParam("type", 1) != 2) throw new ApiError(10004, "该手机号已注册");
            if (!known && req.intParam("type", 1) == 2) throw new ApiError(10005, "该手机号未注册");
            String code = String.valueOf(100000 + b.random.nextInt(900000));
            b.sms.put(mobile, code);
            // The code is only printed to standard output and kept in sms for checkCode, whereas
            // the real service sends it to the phone by text message.
            System.out.println("SMS to " + mobile + ": " + code);
            return null;
        });
        b.route("POST", "/security", req -> {
            checkCode(b, req);
            return null;
        });
        b.route("POST", "/user/reg", req -> {
            String mobile = req.param("mobile"), nickname = req.param("nickname"), password = req.param("password");
            if (!b.sms.containsKey(String.valueOf(mobile))) throw new ApiError(10006, "请先验证手机号");
            if (byMobile(b, mobile) != null) throw new ApiError(10004, "该手机号已注册");
            if (nickname == null || nickname.isEmpty() || password == null || password.isEmpty())
                throw new ApiError(10007, "昵称和密码不能为空");
            ObjectNode u = b.store.insert("users", "user_id", newUser(b, nickname, req.intParam("gender", 1)));
            u.put("mobile", mobile).put("password", password);
            avatar(b, req, u);
            return Backend.item(shown(u));
        });
        b.route("POST", "/user/resetpassword", req -> {
            checkCode(b, req);
            ObjectNode u = byMobile(b, req.param("mobile"));
            if (u == null) throw new ApiError(10005, "该手机号未注册");
            u.put("password", password(req));
            return null;
        });
        b.route("POST", "/user/bound/mobile", req -> {
            ObjectNode me = req.me();
            checkCode(b, req);
            if (byMobile(b, req.param("mobile")) != null) throw new ApiError(10004, "该手机号已注册");
            me.put("mobile", req.param("mobile")).put("password", password(req));
            return null;
        });
        b.route("POST", "/partner/login", req -> {
            String partnerId = req.param("partner_id");
            int platform = req.intParam("platform", 0);
            if (partnerId == null || partnerId.isEmpty()) throw new ApiError(10008, "授权失败");
            ObjectNode u = null;
            for (ObjectNode p : b.store.where("partners", "partner_id", partnerId))
                if (p.path("platform").asInt() == platform) u = b.store.find("users", "user_id", p.path("user_id").asLong());
            if (u == null) {
                u = b.store.insert("users", "user_id", newUser(b, req.param("nickname"), req.intParam("gender", 1)));
                String face = String.valueOf(req.param("avatar"));
                u.putObject("avatar").put("thumbnail_url", face).put("origin_url", face).put("width", 100).put("height", 100);
                b.store.list("partners").addObject().put("partner_id", partnerId).put("platform", platform)
                        .put("user_id", u.path("user_id").asInt());
            }
            req.login(u.path("user_id").asInt());
            return Backend.item(shown(u));
        });
        b.route("POST", "/user", req -> {
            ObjectNode me = req.me();
            for (String f : PROFILE) {
                String v = req.param(f);
                if (v == null) continue;
                if (f.equals("nickname") && v.trim().isEmpty()) throw new ApiError(10007, "昵称不能为空");
                if (f.equals("marriage")) {
                    int m = req.intParam(f, -1);
                    if (m < 0 || m > 4) throw new ApiError(10009, "情感状态不正确");
                    me.put(f, m);
                } else me.put(f, v);
            }
            avatar(b, req, me);
            return Backend.item(shown(me));
        });
        b.route("GET", "/user/push/setting", req -> Backend.item(push(b, req.me())));
        b.route("POST", "/user/push/setting", req -> {
            ObjectNode p = push(b, req.me());
            for (String f : PUSH) p.put(f, req.intParam(f, p.path(f).asInt()));
            return null;
        });
    }

    private static ObjectNode byMobile(Backend b, String mobile) {
        List<ObjectNode> l = mobile == null || mobile.isEmpty() ? null : b.store.where("users", "mobile", mobile);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    /** The code sent last to this mobile must be the one given. */
    private static void checkCode(Backend b, Req req) {
        String code = b.sms.get(String.valueOf(req.param("mobile")));
        if (code == null || !code.equals(req.param("security_code"))) throw new ApiError(10010, "验证码错误");
    }

    private static String password(Req req) {
        String p = req.param("password");
        if (p == null || p.length() < 6) throw new ApiError(10011, "密码至少6位");
        return p;
    }

    private static ObjectNode newUser(Backend b, String nickname, int gender) {
        ObjectNode u = b.store.json.createObjectNode();
        u.put("nickname", nickname).put("mobile", "").put("password", "").put("gender", gender).put("signature", "")
                .put("marriage", 0).put("rank", 1).put("coin", 0);
        return u;
    }

    /** An uploaded "image0" becomes the user's avatar. */
    private static void avatar(Backend b, Req req, ObjectNode u) {
        Req.Part p = req.files.get("image0");
        if (p == null) return;
        String path = "/img/" + u.path("user_id").asText() + "-" + p.fileName;
        String url = "http://api.app.example:6969" + path;
        b.images.put(path, p.bytes);
        u.putObject("avatar").put("thumbnail_url", url).put("origin_url", url).put("width", 100).put("height", 100);
    }

    private static ObjectNode push(Backend b, ObjectNode me) {
        List<ObjectNode> l = b.store.where("push_settings", "user_id", me.path("user_id").asInt());
        if (!l.isEmpty()) return l.get(0);
        ObjectNode p = b.store.list("push_settings").addObject().put("user_id", me.path("user_id").asInt());
        for (String f : PUSH) p.put(f, 1);
        return p;
    }

    /** The user as the app sees it: without the password. */
    private static ObjectNode shown(ObjectNode u) {
        ObjectNode c = u.deepCopy();
        c.remove("password");
        return c;
    }
}
