/*
 * Plain holder of one advert slide: the image address to show, plus the type, id and page_url that
 * together pick where a tap leads. It has getters and setters only.
 */
package com.zaltarel.bean;

/**
 * An advert slide; type, id and page_url decide where a tap leads.
 */
public class Banner {
    private String image_url;
    /**
     * type is a bare int with no named values in this class; if type or id is never set, it reads
     * 0.
     */
    private int type;
    private long id;
    private String page_url;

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
}
