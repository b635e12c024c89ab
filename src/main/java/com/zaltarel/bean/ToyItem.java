/*
 * Describes one toy in a list: id, title, logo Image, a float transaction price and an int
 * transaction count.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class ToyItem implements Serializable {

    private int toy_id;
    private String title;
    private Image logo;
    /**
     * A float price can hold rounding error, so sums over many items may drift by small fractions.
     */
    private float transaction_price;
    private int transaction_count;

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

    public float getTransaction_price() {
        return transaction_price;
    }

    public void setTransaction_price(float transaction_price) {
        this.transaction_price = transaction_price;
    }

    public int getToy_id() {
        return toy_id;
    }

    public void setToy_id(int toy_id) {
        this.toy_id = toy_id;
    }

    public int getTransaction_count() {
        return transaction_count;
    }

    public void setTransaction_count(int transaction_count) {
        this.transaction_count = transaction_count;
    }
}
