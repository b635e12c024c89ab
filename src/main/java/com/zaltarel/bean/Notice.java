/*
 * Plain holder of one system notification: a title, alert text, the creation date as text, a type,
 * id and page_url with the same names and types as in Banner, and an optional photo Image. It has
 * getters and setters only.
 */
package com.zaltarel.bean;

/**
 * A system notification; photo may be null.
 */
public class Notice {
    private String title;
    /**
     * alert is a second text next to title; neither is checked for null or length.
     */
    private String alert;
    private String create_date;
    /**
     * type is a bare int with no named values here; if type or id is never set, it reads 0.
     */
    private int type;
    private long id;
    private String page_url;
    private Image photo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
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

    public Image getPhoto() {
        return photo;
    }

    public void setPhoto(Image photo) {
        this.photo = photo;
    }
}
