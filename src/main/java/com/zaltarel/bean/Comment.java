/*
 * Holds one floor of a post as plain fields: its id, author, text, date, floor number, like flag
 * and count, and a list of Reply objects next to a separate reply_count. There are getters and
 * setters only, and nothing here keeps reply_count in step with the size of replies.
 */
package com.zaltarel.bean;

import java.util.List;

/**
 * A floor of a post with its replies. reply_type and ts are only sent by the comment panels.
 */
public class Comment {
    private long post_comment_id;
    private User author;
    private String content;
    /**
     * create_date is kept as text and is not parsed into a date type.
     */
    private String create_date;
    private int floor;
    private int like_count;
    /**
     * is_like_comment is an int used as a flag rather than a boolean; if it is never set it reads
     * 0.
     */
    private int is_like_comment;
    /**
     * replies stays null until setReplies is called, so a reader sees null rather than an empty
     * list.
     */
    private List<Reply> replies;
    private int reply_count;
    /**
     * This class gives reply_type and ts no meaning, and both stay 0 unless a setter fills them.
     */
    private int reply_type;
    private long ts;

    public long getPost_comment_id() {
        return post_comment_id;
    }

    public void setPost_comment_id(long post_comment_id) {
        this.post_comment_id = post_comment_id;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getIs_like_comment() {
        return is_like_comment;
    }

    public void setIs_like_comment(int is_like_comment) {
        this.is_like_comment = is_like_comment;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReply_type() {
        return reply_type;
    }

    public void setReply_type(int reply_type) {
        this.reply_type = reply_type;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
