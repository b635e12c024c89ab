package com.zaltarel.bean;

/**
 * A video post of a toy.
 */
public class VideoList {
    private long post_id;
    private String title;
    private String video_face;
    private String create_date;
    private int access_count;
    private int comment_count;

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo_face() {
        return video_face;
    }

    public void setVideo_face(String video_face) {
        this.video_face = video_face;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getAccess_count() {
        return access_count;
    }

    public void setAccess_count(int access_count) {
        this.access_count = access_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }
}
