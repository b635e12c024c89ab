package com.zaltarel.bean;

import java.io.Serializable;

/**
 * What a dynamic points at: the post, the floor or the user it is about.
 */
public class DynamicTarget implements Serializable {
    private long post_id;
    private long post_comment_id;
    private int user_id;

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }

    public long getPost_comment_id() {
        return post_comment_id;
    }

    public void setPost_comment_id(long post_comment_id) {
        this.post_comment_id = post_comment_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
