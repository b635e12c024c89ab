/*
 * Plain Serializable holder of one reply inside a floor: its id, the replying User, an optional
 * target User and the text, with getters and setters only.
 */
package com.zaltarel.bean;

import java.io.Serializable;

/**
 * A reply inside a floor; target is null when it answers the floor itself.
 */
public class Reply implements Serializable {
    private long comment_reply_id;
    private User user;
    /**
     * A reader has to check target for null to tell a reply to the floor apart from a reply to
     * another user.
     */
    private User target;
    private String content;

    public long getComment_reply_id() {
        return comment_reply_id;
    }

    public void setComment_reply_id(long comment_reply_id) {
        this.comment_reply_id = comment_reply_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getTarget() {
        return target;
    }

    public void setTarget(User target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
