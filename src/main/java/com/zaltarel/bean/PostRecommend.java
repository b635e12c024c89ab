/*
 * Plain holder of one recommended feed card: its width and height, an image address, the type, id
 * and page_url that pick where a tap leads, and a nested Datas of counters. There are getters and
 * setters only. Which counters in Datas matter depends on type, but nothing here enforces that.
 */
package com.zaltarel.bean;

/**
 * A card of the recommended feed. type: 1 post (likes and comments), 2 heat, 3 plain,
 * 11 participants, 12 followers; type, id and page_url decide where a tap leads.
 */
public class PostRecommend {
    /**
     * The card's ratio comes from these ints; for example, height 900 over width 600 as a float is
     * 1.5. An unset width of 0 makes an int division by it throw ArithmeticException.
     */
    private int width;
    private int height;
    private String image_url;
    /**
     * type is a bare int; the values 1, 2, 3, 11 and 12 are not constants here, so adding a new
     * type value needs no change to this class.
     */
    private int type;
    private long id;
    private String page_url;
    /**
     * datas stays null until set, so reading any counter needs a null check first.
     */
    private Datas datas;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public Datas getDatas() {
        return datas;
    }

    public void setDatas(Datas datas) {
        this.datas = datas;
    }

    /**
     * The counters shown on the card.
     */
    public static class Datas {
        /**
         * is_video is an int flag that reads 0 when unset, as in Post.
         */
        private int is_video;
        /**
         * Each counter is an int, so it cannot hold a value above 2147483647.
         */
        private int access_count;
        private int like_count;
        private int comment_count;
        /**
         * Every card carries every counter: a type 2 card reads heat and a type 1 card reads
         * like_count and comment_count, but the others are still present and read 0 unless set.
         */
        private int heat;
        /**
         * No type in the class note is named for post_count or collection_count; they read 0
         * unless set.
         */
        private int post_count;
        private int collection_count;

        public int getIs_video() {
            return is_video;
        }

        public void setIs_video(int is_video) {
            this.is_video = is_video;
        }

        public int getAccess_count() {
            return access_count;
        }

        public void setAccess_count(int access_count) {
            this.access_count = access_count;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public int getHeat() {
            return heat;
        }

        public void setHeat(int heat) {
            this.heat = heat;
        }

        public int getPost_count() {
            return post_count;
        }

        public void setPost_count(int post_count) {
            this.post_count = post_count;
        }

        public int getCollection_count() {
            return collection_count;
        }

        public void setCollection_count(int collection_count) {
            this.collection_count = collection_count;
        }
    }
}
