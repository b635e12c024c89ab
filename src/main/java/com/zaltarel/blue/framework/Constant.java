package com.zaltarel.blue.framework;

/**
 * Codes the server and the app share, with the texts shown for them.
 */
public class Constant {

    /** Folder for camera pictures (ends with a slash). */
    public static final String IMAGE_PATH = FileUtils.getSDPath() + "/blue/image/";

    /** order_status of toy orders and coin exchanges. */
    public enum OrderStatus {
        NotPaid(1, "待付款"), Paid(2, "待发货"), Shipped(3, "已发货"), Finished(4, "已完成"), Closed(5, "已关闭");

        private final int value;
        private final String text;

        OrderStatus(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public static String getText(int value) {
            for (OrderStatus s : values()) {
                if (s.value == value) return s.text;
            }
            return "";
        }
    }

    /** pay_method of an order; 0 is none chosen. */
    public enum PAY_METHOD {
        ALIPAY(1, "支付宝"), WXPAY(2, "微信支付");

        private final int value;
        private final String text;

        PAY_METHOD(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public static String getText(int value) {
            for (PAY_METHOD m : values()) {
                if (m.value == value) return m.text;
            }
            return "";
        }
    }

    /** dynamic_type of an entry in the user's dynamics: what someone did to the user's things. */
    public enum DynamicType {
        Comment(1, "评论了你的帖子"), Reply(2, "回复了你的评论"), LikePost(3, "赞了你的帖子"),
        LikeComment(4, "赞了你的评论"), Follow(5, "关注了你");

        private final int value;
        private final String text;

        DynamicType(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public static String getText(int value) {
            for (DynamicType t : values()) {
                if (t.value == value) return t.text;
            }
            return "";
        }
    }

    /** Channels the app is first published on, whose splash would carry a badge; none at present. */
    public enum FirstPublish {
        ;

        /** The entry of this channel, or null. */
        public static FirstPublish getValue(String channel) {
            for (FirstPublish f : values()) {
                if (f.name().equals(channel)) return f;
            }
            return null;
        }
    }
}
