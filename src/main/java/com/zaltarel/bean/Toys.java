/*
 * Holds a toy's id, title, float price, logo Image and an int sort weight.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class Toys implements Serializable {

    private int toy_id;
    private String title;
    /**
     * sort_weight is only stored here; nothing in this class orders by it.
     */
    private int sort_weight;
    private float price;
    private Image logo;

    public int getToy_id() {
        return toy_id;
    }

    public void setToy_id(int toy_id) {
        this.toy_id = toy_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort_weight() {
        return sort_weight;
    }

    public void setSort_weight(int sort_weight) {
        this.sort_weight = sort_weight;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }
}
