/*
 * Plain Serializable holder of one block of rich content: a type code, text, image, large image
 * and video addresses, width and height, and the redirect, id and pageurl that describe a link.
 * There are getters and setters only. Which fields are filled depends on type, and nothing here
 * checks that.
 */
package com.zaltarel.bean;

import java.io.Serializable;

/**
 * One block of rich content. type: 0 text, 11 linked text, 1 image, 12 linked image, 2 video;
 * redirect, id and pageurl tell where a link leads.
 */
public class TextImage implements Serializable {
    /**
     * type values are bare ints; redirect, id and pageurl only matter for 11 and 12, the types
     * that carry a link.
     */
    private int type;
    private String text;
    private String url;
    private String large_url;
    private String video_url;
    /**
     * width and height read 0 when unset, so a ratio computed from them needs a zero check.
     */
    private int width;
    private int height;
    /**
     * redirect is a bare int with no named values in this class.
     */
    private int redirect;
    private long id;
    /**
     * pageurl has no underscore, unlike page_url in Banner and Notice, so code written against one
     * name does not match the other.
     */
    private String pageurl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLarge_url() {
        return large_url;
    }

    public void setLarge_url(String large_url) {
        this.large_url = large_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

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

    public int getRedirect() {
        return redirect;
    }

    public void setRedirect(int redirect) {
        this.redirect = redirect;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPageurl() {
        return pageurl;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }
}
