/*
 * Describes a post tag as a label: its id, name, an Image, a post count and a boolean is_added
 * flag.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class TopicLabel implements Serializable {

    private int post_tag_id;
    private String post_tag_name;
    private Image image;

    /**
     * is_added is a boolean here, whereas the other beans hold similar flags as ints.
     */
    private boolean is_added;
    private int post_count;

    /**
     * is_added() and getIs_added() both return the same field, so either one gives the current
     * value; setIs_added is the only method that writes it.
     */
    public boolean is_added() {
        return is_added;
    }

    public void setIs_added(boolean is_added) {
        this.is_added = is_added;
    }

    public boolean getIs_added() {
        return is_added;
    }

    public int getPost_count() {
        return post_count;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }



    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getPost_tag_id() {
        return post_tag_id;
    }

    public void setPost_tag_id(int post_tag_id) {
        this.post_tag_id = post_tag_id;
    }

    public String getPost_tag_name() {
        return post_tag_name;
    }

    public void setPost_tag_name(String post_tag_name) {
        this.post_tag_name = post_tag_name;
    }
}
