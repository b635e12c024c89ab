/*
 * Plain holder of one forum post: ids, title, text content, date, author and circle, a set of int
 * flags and counters, the rich body as TextImage blocks, the photos next to a separate
 * photo_count, topic labels and the users who liked it. There are getters and setters only.
 * Counters such as like_count and photo_count are stored as given and are not kept in step with
 * liked_users or photos.
 */
package com.zaltarel.bean;

import java.util.List;

/**
 * A forum post. post_content_type 1 means the body is html_content; anonymous_status 1 hides the author.
 */
public class Post {
    private long post_id;
    private String title;
    /**
     * content and html_content are kept side by side; post_content_type decides which one is the
     * body, and nothing here clears the one not in use.
     */
    private String content;
    private String create_date;
    /**
     * author is stored whatever anonymous_status says; this class hides nothing itself.
     */
    private User author;
    private Circle circle;
    private int anonymous_status;
    /**
     * comment_count and like_count are ints stored as given, not counts of any list held here.
     */
    private int comment_count;
    private int like_count;
    /**
     * The is_* fields are ints used as flags rather than booleans; if one is never set it reads 0.
     */
    private int is_like_post;
    private int is_collect_post;
    private int is_follow_author;
    private int is_video;
    /**
     * top_status and post_type are bare ints with no named values in this class.
     */
    private int top_status;
    private int post_type;
    private int post_content_type;
    private List<TextImage> html_content;
    /**
     * photo_count is separate from photos, so nothing stops it differing from photos.size(); for
     * example, it could say 9 while the list holds 3.
     */
    private int photo_count;
    private List<Image> photos;
    /**
     * post_tags and liked_users stay null, not empty, until set.
     */
    private List<TopicLabel> post_tags;
    private List<User> liked_users;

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

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public int getAnonymous_status() {
        return anonymous_status;
    }

    public void setAnonymous_status(int anonymous_status) {
        this.anonymous_status = anonymous_status;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getIs_like_post() {
        return is_like_post;
    }

    public void setIs_like_post(int is_like_post) {
        this.is_like_post = is_like_post;
    }

    public int getIs_collect_post() {
        return is_collect_post;
    }

    public void setIs_collect_post(int is_collect_post) {
        this.is_collect_post = is_collect_post;
    }

    public int getIs_follow_author() {
        return is_follow_author;
    }

    public void setIs_follow_author(int is_follow_author) {
        this.is_follow_author = is_follow_author;
    }

    public int getIs_video() {
        return is_video;
    }

    public void setIs_video(int is_video) {
        this.is_video = is_video;
    }

    public int getTop_status() {
        return top_status;
    }

    public void setTop_status(int top_status) {
        this.top_status = top_status;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    public int getPost_content_type() {
        return post_content_type;
    }

    public void setPost_content_type(int post_content_type) {
        this.post_content_type = post_content_type;
    }

    public List<TextImage> getHtml_content() {
        return html_content;
    }

    public void setHtml_content(List<TextImage> html_content) {
        this.html_content = html_content;
    }

    public int getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public List<Image> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Image> photos) {
        this.photos = photos;
    }

    public List<TopicLabel> getPost_tags() {
        return post_tags;
    }

    public void setPost_tags(List<TopicLabel> post_tags) {
        this.post_tags = post_tags;
    }

    public List<User> getLiked_users() {
        return liked_users;
    }

    public void setLiked_users(List<User> liked_users) {
        this.liked_users = liked_users;
    }
}
