/*
 * Describes one image by an id, three URL strings and a float height and width. Every field is
 * stored as given, with no check that the URLs are present or that the sizes are positive.
 */
package com.zaltarel.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown keys in a JSON image are skipped rather than causing an error when Jackson reads it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Image implements Serializable {
    private long image_id;
    private String large_url;
    private String thumbnail_url;
    private String origin_url;
    /**
     * height and width lack the private modifier, so classes in com.zaltarel.bean can read and
     * write them directly, bypassing the setters.
     */
    float height;
    float width;

    public String getLarge_url() {
        return large_url;
    }

    public void setLarge_url(String large_url) {
        this.large_url = large_url;
    }



    public long getImage_id() {
        return image_id;
    }

    public void setImage_id(long image_id) {
        this.image_id = image_id;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public float getHeight() {
        return height;
    }
    public void setHeight(float height) {
        this.height = height;
    }
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }
}
