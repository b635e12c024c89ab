/*
 * Plain Serializable holder of one toy category and, through sub, a tree of ToysCategory children,
 * with getters and setters only.
 */
package com.zaltarel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A toy category; sub holds its second-level categories.
 */
public class ToysCategory implements Serializable {
    private int category_id;
    /**
     * parent_id is stored on its own and is not checked against the category whose sub holds this
     * one.
     */
    private int parent_id;
    private String title;
    private Image logo;
    /**
     * sub is null, not empty, until set, so a walk of the tree has to stop on null as well as on
     * an empty list.
     */
    private List<ToysCategory> sub;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }

    public List<ToysCategory> getSub() {
        return sub;
    }

    public void setSub(List<ToysCategory> sub) {
        this.sub = sub;
    }
}
